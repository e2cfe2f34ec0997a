/*
 * Generic factory whose single create method supplies a T value.
 */
package com.teldenor.goods.biz;

public interface ICreator<T> {
    T create();
}

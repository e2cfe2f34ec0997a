package com.teldenor.goods.biz;

/**
 * Hands out objects made by an ICreator; each getT() call returns a new instance.
 */
public class Factory<T> {

    private final ICreator<T> creator;

    public Factory(ICreator<T> creator) {
        this.creator = creator;
    }

    public T getT() {
        // Delegates every call to the creator given at construction.
        return creator.create();
    }
}

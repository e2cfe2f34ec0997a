/*
 * Exposes HTTP POST endpoints for maintaining and reading goods categories, each handler passing
 * its request body straight to CategoryService and doing no work of its own. Bodies marked
 * @Validated are checked against their DTO constraints before the service is called, so a failing
 * body never reaches the service. Write handlers answer with an empty JsonResult.ok() once the
 * service returns. Read handlers return the service's list or object directly, without a
 * JsonResult wrapper.
 */
package com.teldenor.goods.controller;

import com.teldenor.common.biz.pojo.JsonResult;
import com.teldenor.common.biz.pojo.request.GetByIdDTO;
import com.teldenor.common.biz.pojo.request.goods.category.GetCategoryByPidDTO;
import com.teldenor.common.biz.pojo.request.goods.category.SaveCategoryDTO;
import com.teldenor.common.biz.pojo.request.goods.category.UpdateCategoryEnableDTO;
import com.teldenor.common.biz.pojo.response.goods.category.CategoryDetailVO;
import com.teldenor.common.biz.pojo.response.goods.category.CategoryParentVO;
import com.teldenor.goods.biz.CategoryService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/underline/goods/category")
@Api(value = "商品-类目", tags = "商品-类目")
public class CategoryController {

    @Autowired
    private CategoryService categoryService;

    /**
     * Direct-mail variant of saving a category: the same SaveCategoryDTO shape goes to addOrUpdate
     * here, while the /cmt path below sends it to addOrUpdteCmt.
     */
    @ApiOperation(value = "添加更新商品分类(直邮)")
    @PostMapping(value = "/addOrUpdate")
    public JsonResult<String> addOrUpdate(@Validated @RequestBody SaveCategoryDTO req){
        categoryService.addOrUpdate(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "添加更新商品分类(优享)")
    @PostMapping(value = "/cmt/addOrUpdate")
    public JsonResult<String> addOrUpdateCmt(@Validated @RequestBody SaveCategoryDTO req){
        categoryService.addOrUpdteCmt(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "设置商品分类状态")
    @PostMapping(value = "/updateEnable")
    public JsonResult<String> updateEnable(@Validated @RequestBody UpdateCategoryEnableDTO req){
        categoryService.updateEnable(req);
        return JsonResult.ok();
    }

    @ApiOperation(value = "根据父ID查询商品列表")
    @PostMapping(value = "/getListByPid")
    public List<CategoryDetailVO> getListByPid(@Validated @RequestBody GetCategoryByPidDTO req){
        return categoryService.getCategoryByPid(req);
    }

    @ApiOperation(value = "查询所有类目信息")
    @PostMapping(value = "/getList")
    public List<CategoryParentVO> getList(){
        return categoryService.getList();
    }

    @ApiOperation(value = "查询所有类目信息")
    @PostMapping(value = "/getListById")
    public CategoryDetailVO getListById(@Validated @RequestBody GetByIdDTO req){
        // The service receives just the id, not the request object.
        return categoryService.getCategory(req.getId());
    }

}

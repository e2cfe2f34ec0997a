/*
 * Locks stock for one good or SKU through the platform service and writes a change log when the
 * spot stock moves. The flow reads the stock, then locks it, then reads the stock again. The
 * single request is wrapped in a one-element list because the platform lock call takes a list. The
 * before and after currentQty values are compared. When they differ, one modify-log entry
 * recording both values is built and passed to the optional log handler.
 */
package com.teldenor.goods.biz.parcel;

import com.google.common.collect.Lists;
import com.teldenor.common.biz.enumerate.CodeEnums;
import com.teldenor.common.biz.exception.ApiException;
import com.teldenor.common.biz.log.SimpleLogable;
import com.teldenor.common.biz.log.dao.SEntityModifyLogs;
import com.teldenor.common.biz.log.enumerate.LogType;
import com.teldenor.common.biz.log.service.SimpleLogHandler;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockByListDTO;
import com.teldenor.common.biz.pojo.request.manager.goods.LockUserStockDTO;
import com.teldenor.common.biz.pojo.response.goods.query.GoodsStockVO;
import com.teldenor.common.biz.utils.IdGenUtil;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;

import lombok.extern.slf4j.Slf4j;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class ParcelGoodMgrService implements SimpleLogable {

	@Autowired
	private ParcelGoodPlatformService platformService;

	@Autowired(required = false)
	private SimpleLogHandler simpleLogHandler;

	/**
	 * 锁定库存，库存有变化时记录变更日志
	 *
	 * @param dto
	 */
	public void mgrLockStock(LockUserStockDTO dto) {
		// StringUtils.isNumeric is false for null, empty and any text with a non-digit such as
		// "12a" or "-5", so all of these give store ID -1. A digit string too long for a long
		// still passes the check and makes Long.parseLong throw NumberFormatException.
		long storeId = StringUtils.isNumeric(dto.getStoreId()) ? Long.parseLong(dto.getStoreId()) : -1;
		Long goodId = dto.getGoodId();
		if (goodId == null) {
			throw new ApiException(CodeEnums.PARA_ERR.getCode(), "商品ID不能为空哦");
		}
		// A good without its own SKU is looked up under its good ID; for example, goodId 100 with
		// no skuId reads stock (100, 100) both times.
		Long skuId = dto.getSkuId() != null ? dto.getSkuId() : goodId;

		GoodsStockVO stockVO = this.platformService.getStockInfo(goodId, skuId); //锁定前，先查询商品信息
		List<LockUserStockDTO> list = Lists.newArrayList(dto);
		LockUserStockByListDTO listDTO = new LockUserStockByListDTO();
		listDTO.setList(list);
		this.platformService.lockStockByList(listDTO); //锁定商品库存信息
		GoodsStockVO stockAfterVO = this.platformService.getStockInfo(goodId, skuId); //锁定后，再次查询商品信息

		// 锁定库存后，现货库存有变化时对库存变更进行记录
		int preCurrentQty = stockVO.getCurrentQty() != null ? stockVO.getCurrentQty() : 0;
		// A null quantity counts as 0, so going from null to 0 writes no log; going from 5 to 3
		// logs previous "5" and current "3".
		int afterCurrentQty = stockAfterVO.getCurrentQty() != null ? stockAfterVO.getCurrentQty() : 0;
		if (preCurrentQty != afterCurrentQty) {
			SEntityModifyLogs entityModifyLog = new SEntityModifyLogs();
			entityModifyLog.setLogId(IdGenUtil.getInstance().getRandomId());
			entityModifyLog.setStoreId(storeId);
			entityModifyLog.setCurrentValDesc("现货库存");
			entityModifyLog.setPreviousValDesc("现货库存");
			entityModifyLog.setCurrentVal(String.valueOf(afterCurrentQty));
			entityModifyLog.setPreviousVal(String.valueOf(preCurrentQty));
			entityModifyLog.setType(2);
			entityModifyLog.setField("currentQty");
			entityModifyLog.setBusinessType(LogType.GOOD.getCode());
			entityModifyLog.setUpdateUser(dto.getUserName());
			entityModifyLog.setUpdateTime(Instant.now().toEpochMilli());
			entityModifyLog.setEntityDesc("库存信息");
			entityModifyLog.setEntity("GGoodsStock");
			// The entity ID is the resolved skuId, so a good without a SKU is logged under its own
			// good ID.
			entityModifyLog.setEntityId(String.valueOf(skuId));
			// simpleLogHandler is optional at injection, so without a handler bean the locked stock
			// stands and no log is written.
			if (simpleLogHandler != null) {
				simpleLogHandler.addLogsList(Arrays.asList(entityModifyLog));
			}
		}
	}
}

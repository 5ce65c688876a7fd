/*
 * An ad action whose payload is a TransferData built from the same JSON, plus its "log" URL.
 * execute dispatches the transfer in the current context and sends the log only afterwards, so a
 * dispatch that throws records nothing.
 */
package com.jalronor.android.ad;

import com.belnovio.android.ad.action.AdAction;
import com.belnovio.android.log.LogUtil;
import com.belnovio.android.util.JsonUtil;
import com.belnovio.android.util.Utility;
import com.jalronor.android.TransferDispatcher;
import com.jalronor.android.model.TransferData;

import org.json.JSONObject;

public final class MoliAd extends AdAction {
	/*
	 * 常量、变量
	 */
	public TransferData transferData;

	/*
	 * 构造函数
	 */
	public MoliAd(final JSONObject jsonObject) {
		this.type = AdActionType.Moli;
		// With a null JSON, both transferData and log stay unset and execute then does nothing.
		if (jsonObject != null) {
			this.transferData = new TransferData(jsonObject);
			this.log = JsonUtil.getJsonString(jsonObject, "log");
		}
	}

	/*
	 * 覆盖方法
	 */
	@Override
	public final void execute() {
		if (this.transferData != null) {
            try {
                TransferDispatcher.dispatch(Utility.getCurrentContext(),
                        this.transferData);
                LogUtil.sendAdLog(this.log);
            } catch (Throwable e) {
            }
		}
	}
}

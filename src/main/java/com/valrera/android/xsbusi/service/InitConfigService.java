/*
 * Serves the start-up settings through typed getters. BaseService fetches the answer and reloads
 * the last saved one when the service is made, so the getters can return an earlier answer before
 * a new fetch ends. Each getter goes through data(), which picks the loaded Data or the shared
 * defaults.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.InitConfigBean;

import java.util.List;

/**
 * The server's start-up settings, fetched when the app starts. Until an answer has been loaded,
 * the getters give the defaults of InitConfigBean.Data.
 */
public class InitConfigService extends BaseService<InitConfigBean> {
    /**
     * One instance shared by every getter. Its fields are public and mutable, so nothing may write
     * to it, or every later fallback read would change.
     */
    private static final InitConfigBean.Data DEFAULTS = new InitConfigBean.Data();

    @Override
    protected String getRequestAction() {
        // Joined to the server_url resource by HttpRequestHelper.
        return "xigua/init/config";
    }

    /**
     * Falls back when no answer has been loaded or one came without data. Only the whole Data is
     * replaced; single fields the loaded answer lacks are not filled from DEFAULTS here.
     */
    private InitConfigBean.Data data() {
        return config != null && config.data != null ? config.data : DEFAULTS;
    }

    public int getMediation() {
        return data().mediation;
    }

    public boolean isBiddingOpen() {
        return data().biddingOpen;
    }

    /**
     * Can be null, both in DEFAULTS and when the answer has no forceCfgs, so callers must check
     * before iterating.
     */
    public List<AdRule> getForceCfgs() {
        return data().forceCfgs;
    }

    public String getInsertionConfig() {
        return data().insertionConfig;
    }

    public int getWithdrawMode() {
        return data().withdrawMode;
    }

    public int getWithdrawLimit() {
        return data().withdrawLimit;
    }

    public int getWithdrawSecondLimit() {
        return data().withdrawSecondLimit;
    }

    public int getDramaFreeLimit() {
        return data().dramaFreeLimit;
    }

    public int getUnLockLimit() {
        return data().unLockLimit;
    }

    public int getDramaCirclePeriod() {
        return data().dramaCirclePeriod;
    }

    public long getRecommendDramaId() {
        return data().recommendDramaId;
    }

    public boolean getMoreWd() {
        return data().moreWd;
    }

    public boolean getOptimizePop() {
        return data().optimizePop;
    }

    public int getAdCd() {
        return data().adCd;
    }
}

/*
 * Decides whether a periodic update is due by comparing the current time with a timestamp saved in
 * preferences per category, build type and load type. markUpdated records that timestamp after an
 * update. needsUpdate reads it, applies an optional network condition, and checks the policy
 * interval.
 */
package app.spconfig;

import app.context.AppContextHolder;

import config.SpConfigBean;

import app.settings.PrefsHelper;
import app.log.Logger;
import app.connectivity.NetworkStatus;

public class SpConfigPolicy {
    /**
     * Key prefixes: category 1 is preload, 2 is crash, and anything else is cloud config.
     */
    private static String preloadUpdateTimeKey="spEsPreloadUpdateTime",cloudConfigUpdateTimeKey="spEsCloudConfigUpdateTime",crashUpdateTimeKey="spEsCrashUpdateTime";
    private int category=0;
    private SpConfigBean.UpdatePolicy policy;

    /**
     * Without a policy, a fallback is built from the load type, 0L, and a flag that is 1 only for
     * category 1.
     */
    public SpConfigPolicy(int cat,int p,SpConfigBean.UpdatePolicy pl){
        this.category=cat;
        this.policy=pl;
        if(pl==null){
            this.policy=new SpConfigBean.UpdatePolicy(p,0L,cat==1?1:0);
        }
    }

    public static void markUpdated(int category,int loadType){
        PrefsHelper.putLong(buildUpdateKey(category,loadType),System.currentTimeMillis());
    }

    /**
     * For example, category 0, build type Prod and load type 2 give
     * "spEsCloudConfigUpdateTimeProd2".
     */
    private static String buildUpdateKey(int category,int loadType){
        if(category==1){
            return preloadUpdateTimeKey+SpConfigManager.getBuildType()+loadType;
        }else if(category==2){
            return crashUpdateTimeKey+SpConfigManager.getBuildType()+loadType;
        }else{
            return cloudConfigUpdateTimeKey+SpConfigManager.getBuildType()+loadType;
        }
    }

    public boolean needsUpdate(){
        if(this.policy==null){
            return true;
        }
        long last=PrefsHelper.getLong(buildUpdateKey(this.category,this.policy.getUpdateType()));
        long now=System.currentTimeMillis();
        // The interval is in seconds, so 86400 becomes 86400000 ms.
        long interval=this.policy.getInterval()*1000L;
        Logger.log("SPConfig.Policy","category="+this.category+" updateType="+this.policy.getUpdateType()+" startTime="+last+" currentTime="+now+" updateInterval="+interval);
        boolean netOK=true;
        // Net type 1 also requires the second flag from NetworkStatus to be true.
        if(this.policy.getNetType()==1&&AppContextHolder.getAppContext()!=null){
            netOK=NetworkStatus.check(AppContextHolder.getAppContext()).second.booleanValue();
        }
        return netOK&&(now-last>=interval);
    }
}

package com.synedor.android.sdk.stats;

import android.util.Log;

/**
 * This class represents a sum stat which can be updated and there after posted to the api.
 * The matching namespace on the SYNEDOR API will be updated by this value.
 */
public class SYNEDORSumStat extends SYNEDORStat {
    private String LOG_LABEL = "SYNEDORSumStat";

    @Override
    protected String getStatType(){
        return "sum";
    }

    public SYNEDORSumStat(final String name){
        super(name);
    }

    @Override
    protected boolean isAcceptableValue(final Object value){
        // Both checks are needed because Integer 0 does not equal Double 0.0. A value saved as int
        // or as double is caught either way.
        if(value != null && (value.equals(0) || value.equals(0.0)) ){
            Log.w(LOG_LABEL, "Cannot send a 0 value for stats of type " + getStatType());
            return false;
        }

        return true;
    }

}

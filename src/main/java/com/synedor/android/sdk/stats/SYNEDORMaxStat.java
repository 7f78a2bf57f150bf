/*
 * A stat of type "max", so the API keeps the larger of the stored and posted values; in posted
 * stats it shows up under the "$max" key.
 */
package com.synedor.android.sdk.stats;

/**
 * This class represents a max stat which can be updated and there after posted to the api.
 * On the matching namespace on the SYNEDOR API, the larger value is kept.
 */
public class SYNEDORMaxStat extends SYNEDORStat {

    @Override
    protected String getStatType(){
        return "max";
    }

    public SYNEDORMaxStat(final String name){
        super(name);
    }
}

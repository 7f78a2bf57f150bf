/*
 * A stat of type "min", so the API keeps the smaller of the stored and posted values; in posted
 * stats it shows up under the "$min" key.
 */
package com.synedor.android.sdk.stats;

/**
 * This class represents a min stat which can be updated and there after posted to the api.
 * On the matching namespace on the SYNEDOR API, the smaller value is kept.
 */
public class SYNEDORMinStat extends SYNEDORStat {

    @Override
    protected String getStatType(){
        return "min";
    }

    public SYNEDORMinStat(final String name){
        super(name);
    }
}

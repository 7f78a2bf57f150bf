/*
 * A stat of type "rep", so the posted value replaces the stored one on the API; in posted stats it
 * shows up under the "$rep" key.
 */
package com.synedor.android.sdk.stats;

/**
 * This class represents a rep stat which can be updated and there after posted to the api.
 * On the matching namespace on the SYNEDOR API, the value replaces the stored one.
 */
public class SYNEDORReplaceStat extends SYNEDORStat {

    @Override
    protected String getStatType(){
        return "rep";
    }

    public SYNEDORReplaceStat(final String name){
        super(name);
    }
}

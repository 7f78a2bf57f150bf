package com.synedor.android.sdk.stats;

import org.json.JSONObject;

/**
 * This abstract class provides all the base functionality needed to post stats to the SYNEDOR platform.
 * SYNEDORStat also provides two utility functions which can be used within it's child classes to provide the
 * non-required (based on stat type) value in stats. For example, the SYNEDORSumStat uses the isAcceptableValue
 * check to ensure that a value of 0 cannot be sent.
 */
public abstract class SYNEDORStat implements SYNEDORStatInterface {
    private String statName;
    /**
     * Stays null until saveToStat or post runs. toBulkFormat refuses a null value.
     */
    private Object statValue = null;

    protected abstract String getStatType();

    public SYNEDORStat(final String name){
        if(name == null)
            throw new IllegalArgumentException("name cannot be null! Must provide a valid stat name!");

        statName = name;
    }

    /**
     * The int is boxed as Integer and the double as Double. SYNEDORSumStat's zero check depends on
     * these boxed types.
     */
    public void saveToStat(final int value){
        statValue = value;
    }

    public void saveToStat(final double value){
        statValue = value;
    }

    @Override
    public void post(final String uid, final int value){
        postInternal(uid,value);
    }

    @Override
    public void post(final String uid, final double value){
       postInternal(uid,value);
    }

    /**
     * This overwrites any value saved earlier. The stat is then sent as a bulk post of one. An
     * empty uid is rejected here, while the bulk path rejects only null.
     */
    private void postInternal(final String uid, final Object value){
        if(uid == null || uid.isEmpty())
            throw new IllegalArgumentException("uid cannot be null! Must provide a valid user id!");

        statValue = value;
        SYNEDORBulkStat.post(uid,new SYNEDORStat[] {this});
    }

    /**
     * Example: a sum stat named "coins" holding 5 gives {"coins":{"$sum":5}}.
     */
    protected JSONObject toBulkFormat() throws Exception{
        if(statValue == null){
            throw new IllegalStateException("value is missing! Run saveToStat first providing a valid stat value!");
        }

        JSONObject jStat = new JSONObject();
        JSONObject jStatData = new JSONObject();

        jStatData.put("$"+getStatType(),statValue);
        jStat.put(statName,jStatData);

        return jStat;
    }

    /**
     * This method can be used to determine if in the child class, the stat value is an acceptable value.
     * The default implementation is to always return true, so every value is accepted unless a
     * child class overrides this check.
     *
     * @param value the value of this stat
     * @return whether or not the applied value is acceptable to be included in the bulk stat post
     */
    protected boolean isAcceptableValue(final Object value){
        return true;
    }

    protected boolean hasAcceptableValue(){
        return isAcceptableValue(statValue);
    }
}

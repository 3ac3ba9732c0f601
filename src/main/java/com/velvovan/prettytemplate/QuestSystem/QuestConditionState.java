/*
 * Holds one quest condition's progress and outcome. complete and fail give the result, the report
 * flags control icons and notifications, and customdata is the report's label text.
 */
package com.velvovan.prettytemplate.QuestSystem;

public class QuestConditionState
{
    public String condition;
    public double progress;
    public double maxprogress;
    public boolean complete;
    public boolean fail;
    public boolean reportFail;
    public boolean reportComplete;
    public String customdata;
    
    public QuestConditionState()
    {
        condition=null;
        progress=0.0f;
        maxprogress=0.0f;
        complete=false;
        fail=false;
        reportFail=false;
        reportComplete=false;
        customdata=null;
    }
}

/*
 * Runs a task and reports its stages to an optional ExecutionCallback. Subclasses implement
 * execute and executeSync and call the callOnX methods at each stage. Each callOnX runs the
 * matching execOnX at once on the current thread when mIsFullBackground is true, and otherwise
 * posts it to MtxSchool.globalHandler. The execOnX methods log, then forward to the callback only
 * when one is set, so a null callback drops every event. callOnSuccess hands the callback whatever
 * getResult returns, which here is null unless a subclass overrides it.
 */
package common.task;

import com.lidroid.xutils.task.TaskHandler;
import com.lidroid.xutils.util.LogUtils;

import common.exception.BaseException;

import mtx.andorid.MtxSchool;

public abstract class ExecutableTask<Result> implements TaskHandler {

    protected boolean mIsFullBackground=false;
    protected boolean mIsSynchronous=false;
    /**
     * May be null; every execOnX checks it before calling.
     */
    private ExecutionCallback<Result> mExecutionCallback;

    protected ExecutableTask(boolean isFullBackground , ExecutionCallback<Result> callback){
        mExecutionCallback=callback;
        mIsFullBackground=isFullBackground;
    }

    /**
     * Raw-typed setter, so no type check is made on the new callback. A posted runnable reads this
     * field when it runs, so events already queued go to the newly set callback.
     */
    public void setmExecutionCallback(ExecutionCallback mExecutionCallback) {
        this.mExecutionCallback = mExecutionCallback;
    }

    public void setFullBackground(boolean fullBackground) {
        this.mIsFullBackground = fullBackground;
    }

    protected Result getResult(){
        return null;
    }

    protected void runOnUIThread(Runnable runnable){
        // Queued on the global handler, so the callback runs after the calling method has
        // returned, not during it.
        MtxSchool.globalHandler.post(runnable);
    }

    /**
     * exception must be non-null because getCode() is read before dispatch.
     */
    protected void callOnFailure(final String msg,final BaseException exception){
        if(mIsFullBackground){
            execOnFailure(exception.getCode(),exception,msg);
        }else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    execOnFailure(exception.getCode(),exception,msg);
                }
            });
        }
    }

    protected void callOnSuccess(){
        if(mIsFullBackground) {
            execOnSuccess(getResult());
        }else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // getResult is evaluated when the posted runnable runs, not when callOnSuccess
                    // is called, so it sees the result as it is at that later moment.
                    execOnSuccess(getResult());
                }
            });
        }
    }

    protected void callOnLoading(final long total, final long current, final boolean isUploading){
        if(mIsFullBackground) {
            execOnLoading(total, current, isUploading);
        }else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    execOnLoading(total,current,isUploading);
                }
            });
        }
    }

    protected void callOnCancelled(){
        if(mIsFullBackground) {
            execOnCancelled();
        }else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    execOnCancelled();
                }
            });
        }
    }

    protected void callOnStart(){
        LogUtils.e("call LogStart");
        if(mIsFullBackground){
            execOnStart();
        }else {
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    execOnStart();
                }
            });
        }
    }

    public abstract void execute();

    public abstract void executeSync();

    private void execOnStart(){
        LogUtils.e("LogStart");
        if(mExecutionCallback!=null){
            mExecutionCallback.onStart();
        }
    }

    private void execOnCancelled(){
        LogUtils.e("cancell");
        if(mExecutionCallback!=null){
            mExecutionCallback.onCancelled();
        }
    }

    private void execOnLoading(long total, long current, boolean isUpLoading){
        LogUtils.e("execOnLoading");
        if(mExecutionCallback!=null){
            mExecutionCallback.onLoading(total, current, isUpLoading);
        }
    }


    private void execOnSuccess(Result result){
        LogUtils.e("execOnSuccess");
        LogUtils.e("" + mExecutionCallback);

        if(mExecutionCallback!=null){
            mExecutionCallback.onSuccess(result);
        }
    }


    private void execOnFailure(int errCode,BaseException ex, String msg){
        LogUtils.e("execOnFailure");
        if(mExecutionCallback!=null){
            mExecutionCallback.onFailure(errCode, ex, msg);
        }
    }


    /**
     * onSuccess, onFailure and onCancelled must be implemented; onLoading and onStart default to
     * doing nothing.
     */
    public static abstract class ExecutionCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onFailure(int errCode, BaseException ex, String msg);

        public void onLoading(long total, long current, boolean isUploading)
        {
        }

        public void onStart()
        {
        }
        public abstract void onCancelled();

        public ExecutionCallback<T> mExecutionCallback;
    }


}

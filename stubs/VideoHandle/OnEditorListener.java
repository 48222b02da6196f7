/* Stand-in for EpMedia's VideoHandle.OnEditorListener: called off the UI thread. */
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}

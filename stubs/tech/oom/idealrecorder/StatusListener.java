// Stand-in for the IdealRecorder library (tech.oom.idealrecorder): the recorder's status callbacks AudioActivity uses.
package tech.oom.idealrecorder;

public interface StatusListener {
    void onStartRecording();

    void onStopRecording();

    void onFileSaveFailed(String error);

    void onFileSaveSuccess(String fileUri);

    void onRecordData(short[] data, int length);
}

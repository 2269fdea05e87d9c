// Stand-in for the Baidu VoiceRecognition 1.x DialogRecognitionListener: receives the recognition result.
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public interface DialogRecognitionListener {

	/** Key of the ArrayList<String> of candidates in the results Bundle. */
	String RESULTS_RECOGNITION = "results_recognition";

	void onResults(Bundle results);
}

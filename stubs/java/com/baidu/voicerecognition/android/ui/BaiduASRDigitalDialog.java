// Stand-in for the Baidu VoiceRecognition 1.x BaiduASRDigitalDialog. There is no speech engine here: the
// dialog shows a text field, and the text typed into it stands in for what was said. On OK it hands the
// listener that text as the only candidate, ended with "。" as the engine ends a sentence (the app cuts
// the last character off), and closes. The params are kept for getParams() and otherwise unused.
package com.baidu.voicerecognition.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BaiduASRDigitalDialog extends Dialog {

	private final Bundle params;
	private DialogRecognitionListener listener;

	public BaiduASRDigitalDialog(Context context, Bundle params) {
		super(context);
		this.params = params;
	}

	public void setDialogRecognitionListener(DialogRecognitionListener listener) {
		this.listener = listener;
	}

	public Bundle getParams() {
		return params;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("语音输入");
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(getContext());
		input.setHint("请输入要说的话");
		Button ok = new Button(getContext());
		ok.setText("确定");
		layout.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(ok, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(layout);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String said = input.getText().toString().trim();
				ArrayList<String> candidates = new ArrayList<String>();
				if (said.length() > 0) {
					candidates.add(said.matches(".*[。？！，.?!,]$") ? said : said + "。");
				}
				Bundle results = new Bundle();
				results.putStringArrayList(DialogRecognitionListener.RESULTS_RECOGNITION, candidates);
				if (listener != null) {
					listener.onResults(results);
				}
				dismiss();
			}
		});
	}
}

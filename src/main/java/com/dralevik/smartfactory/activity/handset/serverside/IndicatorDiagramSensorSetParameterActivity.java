/*
 * Collects three sensor settings and returns them to the caller as string extras in the result
 * intent. Work frequency and minimum load difference are typed in. Maximum cycle is picked in
 * IndicatorDiagramSensorMaxCycleListActivity, and its label and id come back through
 * onActivityResult. A TextWatcher trims the load-difference field as the user types, and the set
 * button checks all three fields before thisFinish returns RESULT_OK.
 */
package com.dralevik.smartfactory.activity.handset.serverside;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.util.X;

/**
 * 传感器参数设置
 */
public class IndicatorDiagramSensorSetParameterActivity extends Activity {

    private RelativeLayout re_sensor_work_freq;
    private RelativeLayout re_sensor_max_cycle;
    private RelativeLayout re_min_load_difference;
    private ImageView iv_back;
    /**
     * Request code matched in onActivityResult to tell the max-cycle picker's reply apart.
     */
    private static final int REQUEST_SENSOR_MAX_CYCLE = 1;
    private TextView tv_sensor_max_cycle;
    private EditText et_sensor_work_freq;
    private EditText et_min_load_difference;
    private Button btn_set;
    /**
     * The picked label is what the form shows, and the check in the set button tests it.
     */
    String max_cycle_name = "";
    /**
     * The picked id is what the result carries as "max_cycle". It is empty until something is
     * picked.
     */
    String max_cycle_value = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indicator_diagram_sensor_set_parameter);
        initView();
        SocketDataRecord record = (SocketDataRecord) getIntent().getSerializableExtra("record");
        if (record != null) {
            record.getUserDataHead();
            record.getUserDataBuff();
        }
    }

    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        re_sensor_work_freq = (RelativeLayout) findViewById(R.id.re_sensor_work_freq);
        re_sensor_max_cycle = (RelativeLayout) findViewById(R.id.re_sensor_max_cycle);
        re_min_load_difference = (RelativeLayout) findViewById(R.id.re_min_load_difference);
        et_sensor_work_freq = (EditText) findViewById(R.id.et_sensor_work_freq);
        tv_sensor_max_cycle = (TextView) findViewById(R.id.tv_sensor_max_cycle);
        et_min_load_difference = (EditText) findViewById(R.id.et_min_load_difference);
        et_min_load_difference.addTextChangedListener(mTextWatcher);
        re_sensor_max_cycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(IndicatorDiagramSensorSetParameterActivity.this, IndicatorDiagramSensorMaxCycleListActivity.class);
                startActivityForResult(intent, REQUEST_SENSOR_MAX_CYCLE);
            }
        });
        btn_set = (Button) findViewById(R.id.btn_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_sensor_work_freq.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "工作频率不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (tv_sensor_max_cycle.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "最大周期不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (et_min_load_difference.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "判断停井载荷差不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (et_min_load_difference.getText().toString().endsWith(".")) {
                    Toast.makeText(getApplicationContext(), "判断停井载荷差末尾错误!!!", Toast.LENGTH_SHORT).show();
                } else {
                    thisFinish();
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies are read, and super is called only in that case. The extras are
        // read from data without a null check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SENSOR_MAX_CYCLE:
                    max_cycle_name = data.getStringExtra("str_item_name");
                    max_cycle_value = data.getStringExtra("str_item_id");
                    tv_sensor_max_cycle.setText(max_cycle_name);
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void back(View v) {
        finish();
    }

    public void thisFinish() {
        // Reuses the launching intent, so the result carries its original extras, such as
        // "record", next to the three new ones.
        Intent intent = getIntent();
        intent.putExtra("work_freq", et_sensor_work_freq.getText().toString());
        intent.putExtra("max_cycle", max_cycle_value);
        intent.putExtra("min_load_difference", et_min_load_difference.getText().toString());
        IndicatorDiagramSensorSetParameterActivity.this.setResult(RESULT_OK, intent);
        finish();
        // Called right after finish so that the slide animations replace the default exit
        // transition.
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        // Each rule drops only the last character, which assumes the edit appended it.
        @Override
        public void afterTextChanged(Editable s) {
            String content = (s == null) ? null : s.toString();

            // s为null或者内容为空时直接返回
            if (s == null || s.length() == 0) {

            } else {
                int len = content.length();
                // 小数点后两位以上（含两位）不允许输入
                if (content.startsWith(".")) {
                    // A leading dot is removed, so "." becomes empty.
                    s.delete(len - 1, len);
                } else if (content.startsWith("00")) {
                    // "00" is cut to "0", so a second leading zero cannot stay.
                    s.delete(len - 1, len);
                } else if (content.endsWith(".")) {
                    // A second dot is dropped: "1.." becomes "1." because "1." already contains a
                    // dot.
                    if (content.substring(0, len - 1).contains(".")) {
                        s.delete(len - 1, len);
                    }
                } else {
                    int dotpos = content.indexOf(".");
                    // More than one digit after the dot is refused: for "1.25", dotpos is 1 and
                    // 4-1-1 = 2, so the text becomes "1.2".
                    if (dotpos > 0 && (len - dotpos - 1) > 1) {
                        s.delete(len - 1, len);

                    } else if (X.std(content) > 25.5) {
                        // Values above 25.5 lose their last character. "26" becomes "2", and
                        // "25.6" becomes "25.", which the set button then rejects until another
                        // digit is typed.
                        s.delete(content.length() - 1, content.length());
                    }
                }
            }
        }
    };
}

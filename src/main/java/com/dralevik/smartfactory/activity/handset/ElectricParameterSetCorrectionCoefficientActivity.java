/*
 * Lets the user edit six correction coefficients and hands the edited text back to the caller as
 * the activity result. The fields are pre-filled from bytes 13 to 18 of the user data buffer in a
 * SocketDataRecord passed in the launching Intent. onCreate runs initView first, which attaches
 * one shared TextWatcher to all six fields, so the pre-filled text goes through the same trimming
 * as typed text. The set button then checks each field for empty text or a trailing dot. Only when
 * every check passes does thisFinish return the six strings under fixed keys with RESULT_OK.
 */
package com.dralevik.smartfactory.activity.handset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.util.X;

public class ElectricParameterSetCorrectionCoefficientActivity extends Activity {
    private ImageView iv_back;
    private RelativeLayout re_a_voltage_correction_coefficient;
    private RelativeLayout re_b_voltage_correction_coefficient;
    private RelativeLayout re_c_voltage_correction_coefficient;
    private RelativeLayout re_a_current_correction_coefficient;
    private RelativeLayout re_b_current_correction_coefficient;
    private RelativeLayout re_c_current_correction_coefficient;

    private Button btn_set;
    /**
     * Editable coefficient fields, in the order A, B, C voltage and then A, B, C current. They
     * share mTextWatcher and are read as strings by the set button check and by thisFinish.
     */
    private TextView et_a_voltage_correction_coefficient;
    private TextView et_b_voltage_correction_coefficient;
    private TextView et_c_voltage_correction_coefficient;
    private TextView et_a_current_correction_coefficient;
    private TextView et_b_current_correction_coefficient;
    private TextView et_c_current_correction_coefficient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_parameter_set_correction_coefficient);

        // Because initView attaches the watcher, the setText calls below already pass through it.
        // Pre-filled text that breaks a watcher rule is trimmed just like typed input.
        initView();

        SocketDataRecord record = (SocketDataRecord) getIntent().getSerializableExtra("record");
        // With no record, the fields keep the layout's text, and the user can still type and
        // submit values.
        if(record == null) {
            return;
        }
        record.getUserDataHead();
        // Indices 13 to 18 must exist in this buffer, or the reads below throw
        // ArrayIndexOutOfBoundsException.
        byte[] user_data_buf = record.getUserDataBuff();

        // Pre-fills from the correction bytes 13 to 18, each divided by 10. A value of 15
        // becomes 1.5 before X.str formats it.
        et_a_voltage_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[13]) / 10));
        et_b_voltage_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[14]) / 10));
        et_c_voltage_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[15]) / 10));
        et_a_current_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[16]) / 10));
        et_b_current_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[17]) / 10));
        et_c_current_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[18]) / 10));
    }

    /**
     * One watcher instance serves all six fields. It keeps no state of its own and acts only on
     * the Editable it is handed, so sharing it mixes nothing between fields.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each rule below removes only the final character, which need not be the one just
            // typed, and then returns. Changing the Editable here makes Android call
            // afterTextChanged again on the shorter text, so the rules run again until none
            // applies.
            String tmp = s == null ? null : s.toString();

            if (s == null || s.length() == 0)
                return;
            int length = tmp.length();
            // A leading dot is refused: typing "." into an empty field deletes it again and leaves
            // empty text.
            if (tmp.startsWith(".")) {
                s.delete(length - 1, length);
                return;
            }
            // 不允许以00开头
            if (tmp.startsWith("00")) {
                // "00" loses its last zero and becomes "0". "005" first drops to "00", and the
                // repeat call then takes it to "0".
                s.delete(length - 1, length);
                return;
            }
            // A trailing dot stays only if it is the first dot. "1." is kept, while "1.2." loses
            // its last dot and becomes "1.2".
            if (tmp.endsWith(".")) {
                // 判断是否只有一个点
                String sub = tmp.substring(0, length - 1);
                if (sub.contains(".")) {
                    s.delete(length - 1, length);
                }
                return;
            }
            // 返回第1次出现"."的索引
            int dotpos = tmp.indexOf(".");
            // 如果起始位置大于0 说明有整数部分，限制一位小数
            if (dotpos > 0 && length - dotpos - 1 > 1) {
                // More than one digit after the dot drops the last digit, so "1.25" becomes "1.2".
                // dotpos cannot be 0 here because a leading dot was handled above; -1 means there
                // is no dot and leads to the else branch.
                s.delete(length - 1, length);
            } else {
                // Otherwise, whenever X.std(tmp) is above 9.9, the last character is removed. This
                // check also covers text that already has one decimal.
                if (X.std(tmp) > 9.9) {
                    s.delete(tmp.length() - 1, tmp.length());
                }
            }
        }
    };

    /**
     * Binds the views and wires up the listeners. It must run after setContentView, so that
     * findViewById finds these ids in the inflated layout.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        re_a_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_a_voltage_correction_coefficient);
        re_b_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_b_voltage_correction_coefficient);
        re_c_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_c_voltage_correction_coefficient);
        re_a_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_a_current_correction_coefficient);
        re_b_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_b_current_correction_coefficient);
        re_c_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_c_current_correction_coefficient);

        et_a_voltage_correction_coefficient = (TextView) findViewById(R.id.et_a_voltage_correction_coefficient);
        et_b_voltage_correction_coefficient = (TextView) findViewById(R.id.et_b_voltage_correction_coefficient);
        et_c_voltage_correction_coefficient = (TextView) findViewById(R.id.et_c_voltage_correction_coefficient);
        et_a_current_correction_coefficient = (TextView) findViewById(R.id.et_a_current_correction_coefficient);
        et_b_current_correction_coefficient = (TextView) findViewById(R.id.et_b_current_correction_coefficient);
        et_c_current_correction_coefficient = (TextView) findViewById(R.id.et_c_current_correction_coefficient);

        et_a_voltage_correction_coefficient.addTextChangedListener(mTextWatcher);
        et_b_voltage_correction_coefficient.addTextChangedListener(mTextWatcher);
        et_c_voltage_correction_coefficient.addTextChangedListener(mTextWatcher);
        et_a_current_correction_coefficient.addTextChangedListener(mTextWatcher);
        et_b_current_correction_coefficient.addTextChangedListener(mTextWatcher);
        et_c_current_correction_coefficient.addTextChangedListener(mTextWatcher);

        btn_set = (Button) findViewById(R.id.btn_set);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are checked in a fixed order: A, B and C voltage, then A, B and C
                // current. Each field is tested for empty text and then for a trailing dot, which
                // the watcher lets through. Only the first failure shows a toast, and nothing goes
                // back to the caller until all twelve checks pass.
                if (et_a_voltage_correction_coefficient.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "A相电压校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (et_a_voltage_correction_coefficient.getText().toString().endsWith(".")) {
                    Toast.makeText(getApplicationContext(), "A相电压校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
                } else if (et_b_voltage_correction_coefficient.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "B相电压校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (et_b_voltage_correction_coefficient.getText().toString().endsWith(".")) {
                    Toast.makeText(getApplicationContext(), "B相电压校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
                } else if (et_c_voltage_correction_coefficient.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "C相电压校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (et_c_voltage_correction_coefficient.getText().toString().endsWith(".")) {
                    Toast.makeText(getApplicationContext(), "C相电压校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
                } else if (et_a_current_correction_coefficient.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "A相电流校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (et_a_current_correction_coefficient.getText().toString().endsWith(".")) {
                    Toast.makeText(getApplicationContext(), "A相电流校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
                } else if (et_b_current_correction_coefficient.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "B相电流校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (et_b_current_correction_coefficient.getText().toString().endsWith(".")) {
                    Toast.makeText(getApplicationContext(), "B相电流校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
                } else if (et_c_current_correction_coefficient.getText().toString().length() == 0) {
                    Toast.makeText(getApplicationContext(), "C相电流校正系数不能为空!!!", Toast.LENGTH_SHORT).show();
                } else if (et_c_current_correction_coefficient.getText().toString().endsWith(".")) {
                    Toast.makeText(getApplicationContext(), "C相电流校正系数末尾错误!!!", Toast.LENGTH_SHORT).show();
                } else {
                    thisFinish();
                }
            }
        });
    }


    /**
     * Leaves without calling setResult, so the caller gets the default cancelled result and none
     * of the edited values.
     */
    public void back(View view) {
        finish();
    }

    /**
     * Reuses the launching Intent as the result, so besides the six new string extras it still
     * carries the "record" extra it arrived with. Values go back as the typed text, not parsed
     * into numbers. The transition override comes right after finish, so the exit plays the slide
     * animations.
     */
    public void thisFinish() {
        Intent intent = getIntent();
        intent.putExtra("a_voltage_correction_coefficient", et_a_voltage_correction_coefficient.getText().toString());
        intent.putExtra("b_voltage_correction_coefficient", et_b_voltage_correction_coefficient.getText().toString());
        intent.putExtra("c_voltage_correction_coefficient", et_c_voltage_correction_coefficient.getText().toString());
        intent.putExtra("a_current_correction_coefficient", et_a_current_correction_coefficient.getText().toString());
        intent.putExtra("b_current_correction_coefficient", et_b_current_correction_coefficient.getText().toString());
        intent.putExtra("c_current_correction_coefficient", et_c_current_correction_coefficient.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left, R.anim.slide_out_to_right);
    }
}

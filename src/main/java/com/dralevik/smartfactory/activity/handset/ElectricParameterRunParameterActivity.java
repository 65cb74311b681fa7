/*
 * Shows a read-only page of run parameters taken from a SocketDataRecord that arrives in the
 * launching Intent under the key "record". onCreate binds every view through initView and then
 * reads the record's user data buffer once. Byte 0 picks a baud-rate label. Offsets 1 to 11, in
 * steps of two, feed six values scaled by 100, and bytes 13 to 18 feed six values scaled by 10.
 * Nothing is sent or stored; the values are only written into text views.
 */
package com.dralevik.smartfactory.activity.handset;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevik.smartfactory.activity.R;
import com.dralevik.smartfactory.model.SocketDataRecord;
import com.dralevik.smartfactory.util.X;

/**
 * 参数-运行参数
 */
public class ElectricParameterRunParameterActivity extends Activity {

    private ImageView iv_back;

    private Button btn_refresh;

    private RelativeLayout re_baudrate;
    private RelativeLayout re_a_voltage_variable_ratio_coefficient;
    private RelativeLayout re_b_voltage_variable_ratio_coefficient;
    private RelativeLayout re_c_voltage_variable_ratio_coefficient;
    private RelativeLayout re_a_current_variable_ratio_coefficient;
    private RelativeLayout re_b_current_variable_ratio_coefficient;
    private RelativeLayout re_c_current_variable_ratio_coefficient;
    private RelativeLayout re_a_voltage_correction_coefficient;
    private RelativeLayout re_b_voltage_correction_coefficient;
    private RelativeLayout re_c_voltage_correction_coefficient;
    private RelativeLayout re_a_current_correction_coefficient;
    private RelativeLayout re_b_current_correction_coefficient;
    private RelativeLayout re_c_current_correction_coefficient;
    /**
     * Value labels, in the order baud rate, A, B and C voltage ratio, A, B and C current ratio,
     * then the same six for correction; onCreate fills each of them once.
     */
    private TextView tv_baudrate;
    private TextView tv_a_voltage_variable_ratio_coefficient;
    private TextView tv_b_voltage_variable_ratio_coefficient;
    private TextView tv_c_voltage_variable_ratio_coefficient;
    private TextView tv_a_current_variable_ratio_coefficient;
    private TextView tv_b_current_variable_ratio_coefficient;
    private TextView tv_c_current_variable_ratio_coefficient;
    private TextView tv_a_voltage_correction_coefficient;
    private TextView tv_b_voltage_correction_coefficient;
    private TextView tv_c_voltage_correction_coefficient;
    private TextView tv_a_current_correction_coefficient;
    private TextView tv_b_current_correction_coefficient;
    private TextView tv_c_current_correction_coefficient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electric_parameter_run_parameter);

        // initView must run before the record is read, because every setText below uses the fields
        // that it assigns.
        initView();

        SocketDataRecord record = (SocketDataRecord) getIntent().getSerializableExtra("record");
        // With no record in the Intent the method stops here, and the labels keep whatever text
        // the layout gives them.
        if(record == null) {
            return;
        }
        record.getUserDataHead();
        // The buffer must hold at least 19 bytes, indices 0 to 18, or one of the reads below
        // throws ArrayIndexOutOfBoundsException.
        byte[] user_data_buf = record.getUserDataBuff();

        // Byte 0 selects the baud-rate label: codes 1 to 6 map in rising order from 2400 to 115200
        // bps. Any other byte value, including 0, sets the label to empty text.
        switch (user_data_buf[0]) {
            case 0x01:
                tv_baudrate.setText("2400bps");
                break;
            case 0x02:
                tv_baudrate.setText("4800bps");
                break;
            case 0x03:
                tv_baudrate.setText("9600bps");
                break;
            case 0x04:
                tv_baudrate.setText("19200bps");
                break;
            case 0x05:
                tv_baudrate.setText("38400bps");
                break;
            case 0x06:
                tv_baudrate.setText("115200bps");
                break;
            default:
                tv_baudrate.setText("");
                break;
        }

        // Six values come from X.bti22 at offsets 1, 3, 5, 7, 9 and 11, in the order A, B, C
        // voltage and then A, B, C current. Each is cast to double before dividing by 100 so the
        // fraction survives: a result of 1250 becomes 12.5 before X.str turns it into text.
        tv_a_voltage_variable_ratio_coefficient.setText(X.str((double) X.bti22(user_data_buf, 1) / 100));
        tv_b_voltage_variable_ratio_coefficient.setText(X.str((double) X.bti22(user_data_buf, 3) / 100));
        tv_c_voltage_variable_ratio_coefficient.setText(X.str((double) X.bti22(user_data_buf, 5) / 100));
        tv_a_current_variable_ratio_coefficient.setText(X.str((double) X.bti22(user_data_buf, 7) / 100));
        tv_b_current_variable_ratio_coefficient.setText(X.str((double) X.bti22(user_data_buf, 9) / 100));
        tv_c_current_variable_ratio_coefficient.setText(X.str((double) X.bti22(user_data_buf, 11) / 100));
        // Bytes 13 to 18 are each passed singly to X.bti and divided by 10, so a result of 15
        // shows as the text of 1.5. They follow the same A, B, C voltage then current order as the
        // ratio values above.
        tv_a_voltage_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[13]) / 10));
        tv_b_voltage_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[14]) / 10));
        tv_c_voltage_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[15]) / 10));
        tv_a_current_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[16]) / 10));
        tv_b_current_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[17]) / 10));
        tv_c_current_correction_coefficient.setText(X.str((double) X.bti(user_data_buf[18]) / 10));
    }

    /**
     * Looks up every row and label by id. It has to run after setContentView, because findViewById
     * searches the layout inflated there and finds nothing before it.
     */
    private void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_back);

        re_baudrate = (RelativeLayout) findViewById(R.id.re_baudrate);
        re_a_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_a_voltage_variable_ratio_coefficient);
        re_b_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_b_voltage_variable_ratio_coefficient);
        re_c_voltage_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_c_voltage_variable_ratio_coefficient);
        re_a_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_a_current_variable_ratio_coefficient);
        re_b_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_b_current_variable_ratio_coefficient);
        re_c_current_variable_ratio_coefficient = (RelativeLayout) findViewById(R.id.re_c_current_variable_ratio_coefficient);
        re_a_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_a_voltage_correction_coefficient);
        re_b_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_b_voltage_correction_coefficient);
        re_c_voltage_correction_coefficient = (RelativeLayout) findViewById(R.id.re_c_voltage_correction_coefficient);
        re_a_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_a_current_correction_coefficient);
        re_b_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_b_current_correction_coefficient);
        re_c_current_correction_coefficient = (RelativeLayout) findViewById(R.id.re_c_current_correction_coefficient);

        tv_baudrate = (TextView) findViewById(R.id.tv_baudrate);
        tv_a_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_a_voltage_variable_ratio_coefficient);
        tv_b_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_b_voltage_variable_ratio_coefficient);
        tv_c_voltage_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_c_voltage_variable_ratio_coefficient);
        tv_a_current_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_a_current_variable_ratio_coefficient);
        tv_b_current_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_b_current_variable_ratio_coefficient);
        tv_c_current_variable_ratio_coefficient = (TextView) findViewById(R.id.tv_c_current_variable_ratio_coefficient);
        tv_a_voltage_correction_coefficient = (TextView) findViewById(R.id.tv_a_voltage_correction_coefficient);
        tv_b_voltage_correction_coefficient = (TextView) findViewById(R.id.tv_b_voltage_correction_coefficient);
        tv_c_voltage_correction_coefficient = (TextView) findViewById(R.id.tv_c_voltage_correction_coefficient);
        tv_a_current_correction_coefficient = (TextView) findViewById(R.id.tv_a_current_correction_coefficient);
        tv_b_current_correction_coefficient = (TextView) findViewById(R.id.tv_b_current_correction_coefficient);
        tv_c_current_correction_coefficient = (TextView) findViewById(R.id.tv_c_current_correction_coefficient);

        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        btn_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }


    /**
     * Closes this screen without setting a result; the View argument is not read.
     */
    public void back(View view) {
        finish();
    }
}

/*
 * Lets the user edit age, gender, height and weight and hands them back to the caller as an
 * activity result. The current values arrive as string extras, and onCreate builds numeric spinner
 * lists, preselecting the entry whose text equals each incoming value. Confirm reads the four
 * spinners' current items, puts them under result keys that drop the _e suffix of the incoming
 * keys, and finishes with RESULT_OK; cancel finishes without setting a result. The caller must
 * start this activity for a result to receive the edits.
 */
package com.norlanor.nitetronic.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.norlanor.nitetronic.login.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalProfileActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener,
        View.OnClickListener{
    private Dialog loadingdialog1;
    private Handler handler;
    private String intentData;
    /**
     * Hold the profile values as display strings; onItemSelected updates them, and confirm
     * overwrites them from the spinners before returning.
     */
    private String m_v_age;
    private String m_v_gender;
    private String m_v_height;
    private String m_v_weight;
    private Spinner m_spinner_age;
    private Spinner m_spinner_gender;
    private Spinner m_spinner_height;
    private Spinner m_spinner_weight;
    private Button m_bt_profile_cancel;
    private Button m_bt_profile_confirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_profile);
        // The incoming values are compared with the spinner text below, so they must be plain
        // decimal strings such as 25 to be preselected.
        Intent intent = this.getIntent();
        m_v_age = intent.getStringExtra("param_age_e");
        m_v_gender = intent.getStringExtra("param_gender_e");
        m_v_height = intent.getStringExtra("param_height_e");
        m_v_weight = intent.getStringExtra("param_weight_e");
        m_bt_profile_cancel = (Button)findViewById(R.id.bt_profile_cancel);
        m_bt_profile_cancel.setOnClickListener(this);
        m_bt_profile_confirm = (Button)findViewById(R.id.bt_profile_confirm);
        m_bt_profile_confirm.setOnClickListener(this);
        m_spinner_age = (Spinner) findViewById(R.id.spinner_age);
        m_spinner_age.setOnItemSelectedListener(this);
        String value;
        // Reused for all four spinners as the position to preselect; it stays 0, the first entry,
        // when no item matches.
        int INDEX_OF_SPINNER = 0;
        List<String> list_age = new ArrayList<String>();
        // Ages run from 18 to 99 inclusive, 82 entries; the position is i minus 18, so an incoming
        // 25 selects index 7.
        for(int i=18;i<100;i++)
        {
            value = ""+i;
            list_age.add(value);
            // An exact text match is needed, so 025 or 25.0 leaves the default entry 18 selected.
            if(value.compareTo(m_v_age)==0)
                INDEX_OF_SPINNER = i-18;
        }
        ArrayAdapter<String> dataAdapter_age = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,list_age);
        dataAdapter_age.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinner_age.setAdapter(dataAdapter_age);
        // Selection is set after the adapter so that the index refers to the list just built.
        m_spinner_age.setSelection(INDEX_OF_SPINNER);
        m_spinner_gender = (Spinner) findViewById(R.id.spinner_gender);
        m_spinner_gender.setOnItemSelectedListener(this);
        INDEX_OF_SPINNER = 0;
        // Gender entries are not built here; index 1 is chosen only when the incoming text equals
        // the female string resource, otherwise index 0.
        String gender_FEMALE = ""+getResources().getString(R.string.my_gender_female);
        if(gender_FEMALE.compareTo(m_v_gender)==0){INDEX_OF_SPINNER = 1;}
        m_spinner_gender.setSelection(INDEX_OF_SPINNER);

        m_spinner_height = (Spinner) findViewById(R.id.spinner_height);
        m_spinner_height.setOnItemSelectedListener(this);
        INDEX_OF_SPINNER = 0;
        List<String> list_height = new ArrayList<String>();
        // Heights run from 120 to 209, 90 entries; an incoming 175 maps to index 55.
        for(int i=120;i<210;i++)
        {
            value = ""+i;
            list_height.add(value);
            if(value.compareTo(m_v_height)==0)
                INDEX_OF_SPINNER = i-120;
        }
        ArrayAdapter<String> dataAdapter_height = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,list_height);
        dataAdapter_height.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinner_height.setAdapter(dataAdapter_height);
        m_spinner_height.setSelection(INDEX_OF_SPINNER);

        m_spinner_weight = (Spinner) findViewById(R.id.spinner_weight);
        m_spinner_weight.setOnItemSelectedListener(this);
        INDEX_OF_SPINNER = 0;
        List<String> list_weight = new ArrayList<String>();
        // Weights run from 30 to 149, 120 entries; an incoming 70 maps to index 40.
        for(int i=30;i<150;i++)
        {
            value = ""+i;
            list_weight.add(value);
            if(value.compareTo(m_v_weight)==0)
                INDEX_OF_SPINNER = i-30;
        }
        ArrayAdapter<String> dataAdapter_weight = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item,list_weight);
        dataAdapter_weight.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        m_spinner_weight.setAdapter(dataAdapter_weight);
        m_spinner_weight.setSelection(INDEX_OF_SPINNER);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Dispatches on the spinner's view ID so one listener serves all four; any other ID is
        // ignored.
        switch (parent.getId()) {
            case R.id.spinner_age:
                m_v_age = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_gender:
                m_v_gender = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_height:
                m_v_height = parent.getItemAtPosition(position).toString();
                break;
            case R.id.spinner_weight:
                m_v_weight = parent.getItemAtPosition(position).toString();
                break;
            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.bt_profile_cancel)
        {
            finish();
        }
        else if(v.getId()==R.id.bt_profile_confirm)
        {
            // Re-reading the spinners makes the result match the visible selection even if no
            // selection callback ran; String.valueOf turns a null item into the text null.
            m_v_age = String.valueOf(m_spinner_age.getSelectedItem());
            m_v_gender = String.valueOf(m_spinner_gender.getSelectedItem());
            m_v_height = String.valueOf(m_spinner_height.getSelectedItem());
            m_v_weight = String.valueOf(m_spinner_weight.getSelectedItem());
            Intent intent = new Intent();
            intent.putExtra("param_age", m_v_age);
            intent.putExtra("param_gender", m_v_gender);
            intent.putExtra("param_height", m_v_height);
            intent.putExtra("param_weight", m_v_weight);
            // The caller receives RESULT_OK and these four extras in its result callback.
            setResult(Activity.RESULT_OK, intent);
            finish();//finish当前activity
        }
    }
    /**
     * Builds a dialog in the loading style from the loading layout, shows it at once and returns
     * it, so the caller is responsible for dismissing it.
     */
    public static Dialog createLoadingDialog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);// 加载布局
        Dialog loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog
        loadingDialog.setCancelable(true);// 可以用“返回键”取消
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setContentView(layout);// 设置布局

        loadingDialog.show();
        return loadingDialog;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}

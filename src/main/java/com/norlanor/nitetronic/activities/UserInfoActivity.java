/*
 * Profile screen: initWidgets binds five rows and the avatar image to one click handler. The name,
 * gender, height and weight rows open MaterialDialog prompts whose results go straight into the
 * matching text views. Nothing is stored or returned from here. Tapping the avatar opens the photo
 * selection screen.
 */
package com.norlanor.nitetronic.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.norlanor.nitetronic.ImageSelect.SelectPhotoActivity;
import com.norlanor.nitetronic.customview.RoundImageView;
import com.norlanor.nitetronic.login.R;

public class UserInfoActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Rows line1 to line5 match tv1 to tv5 by number; each row takes the tap and its text view
     * shows the chosen value.
     */
    private LinearLayout linear1, linear2, linear3, linear4, linear5;
    private TextView textView1, textView2, textView3, textView4, textView5;
    private RoundImageView roundImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);
        initWidgets();
    }

    private void initWidgets() {
        linear1 = (LinearLayout) findViewById(R.id.line1);
        linear1.setOnClickListener(this);
        linear2 = (LinearLayout) findViewById(R.id.line2);
        linear2.setOnClickListener(this);
        linear3 = (LinearLayout) findViewById(R.id.line3);
        linear3.setOnClickListener(this);
        linear4 = (LinearLayout) findViewById(R.id.line4);
        linear4.setOnClickListener(this);
        linear5 = (LinearLayout) findViewById(R.id.line5);
        linear5.setOnClickListener(this);

        textView1 = (TextView) findViewById(R.id.tv1);
        textView2 = (TextView) findViewById(R.id.tv2);
        textView3 = (TextView) findViewById(R.id.tv3);
        textView4 = (TextView) findViewById(R.id.tv4);
        textView5 = (TextView) findViewById(R.id.tv5);
        roundImageView = (RoundImageView) findViewById(R.id.img);
        roundImageView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.line1:
                // The name must be 1 to 16 characters. The first input argument is the hint, the
                // second the empty prefill.
                new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.inputname))
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .inputRange(1, 16)
                        .positiveColor(getResources().getColor(R.color.black))
                        .input("Nitetronic", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                textView1.setText("" + input.toString());
                            }
                        }).show();

                break;
            case R.id.line2:
                new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.choose))
                        .items(getResources().getString(R.string.male), getResources().getString(R.string.female))
                        .itemsCallbackSingleChoice(0, new MaterialDialog.ListCallbackSingleChoice() {
                            @Override
                            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                textView2.setText("" + text.toString());
                                return true;
                            }
                        })
                        .positiveText(getResources().getString(R.string.confirm))
                        .show();
                break;
            case R.id.line3:
                Toast.makeText(UserInfoActivity.this, "need to implement", Toast.LENGTH_SHORT).show();
                break;
            case R.id.line4:
                // Height takes 2 or 3 digits and is shown with a cm suffix, e.g. 170 becomes
                // 170cm.
                new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.height))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(2, 3)
                        .input("170", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                textView4.setText(input.toString() + "cm");
                            }
                        }).show();
                break;
            case R.id.line5:
                // Weight takes 1 to 3 digits and is shown with a kg suffix, e.g. 60 becomes 60kg.
                new MaterialDialog.Builder(this)
                        .title(getResources().getString(R.string.weight))
                        .inputType(InputType.TYPE_CLASS_NUMBER)
                        .inputRange(1, 3)
                        .input("60", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {
                                textView5.setText(input.toString() + "kg");
                            }
                        }).show();
                break;
            case R.id.img:
                // Launched with startActivity, so no chosen photo comes back to this screen.
                Intent intent = new Intent(UserInfoActivity.this, SelectPhotoActivity.class);
                startActivity(intent);
                break;
        }
    }
}

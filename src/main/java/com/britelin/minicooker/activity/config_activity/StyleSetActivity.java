/*
 * Lets the user pick the app's visual style and previews it on sample views. The choice is stored
 * under the key app_style through FormationManager. onCreate reads it, init builds the layout and
 * checks the matching radio button, and showStyle gets the AppStyle for that name, passes it this
 * activity, and applies the public colour fields.
 */
package com.britelin.minicooker.activity.config_activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.britelin.minicooker.R;
import com.britelin.minicooker.activity.config_activity.style.AppStyle;
import com.britelin.minicooker.activity.config_activity.style.AppStyleFactory;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.manager.FormationManager;

public class StyleSetActivity extends AppCompatActivity {
    /**
     * Read by showStyle right after appStyle.showStyleSetActivity(this) is called; a bgColor of 0
     * is taken as no style data.
     */
    public int bgColor, textColor, bgRes, buttonRes, buttonTextColor;

    RadioGroup radioGroup;
    FormationManager formationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        formationManager = new FormationManager(DBHelper.getInstance(this));

        // Assumes an app_style entry exists; its value must equal one radio button's tag for that
        // button to show as checked.
        String style = formationManager.getFormation("app_style").value;

        init(style);

        showStyle(style);
    }

    public void init(String style) {
        setContentView(R.layout.activity_style_set);

        radioGroup = (RadioGroup) findViewById(R.id.styleGroup);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            // Each child of styleGroup must be a RadioButton with a tag; the tag string is the
            // style key that is stored and compared.
            if (style.equals(radioButton.getTag().toString())) {
                radioButton.setChecked(true);
            }
            radioButton.setOnClickListener(clickListener);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deleting before inserting keeps a single app_style entry.
            formationManager.deleteByKey("app_style");
            formationManager.insert("app_style", v.getTag().toString());

            showStyle(v.getTag().toString());
        }
    };

    private void showStyle(String style) {
        AppStyle appStyle = AppStyleFactory.getAppStyleInstance(style);
        appStyle.showStyleSetActivity(this);

        // With no background colour set, init rebuilds the layout, which recreates the views and
        // checks the button again, and no colours are applied.
        if (bgColor == 0) {
            init(style);
            return;
        }

        this.findViewById(R.id.windowLayout).setBackgroundColor(bgColor);

        TextView t = this.findViewById(R.id.demoTextView);
        t.setBackgroundResource(bgRes);
        t.setTextColor(textColor);

        Button but = this.findViewById(R.id.demoButton);
        but.setBackgroundResource(buttonRes);
        but.setTextColor(buttonTextColor);

        EditText editText = this.findViewById(R.id.demoEditText);
        editText.setBackgroundResource(bgRes);
        editText.setTextColor(textColor);

        // The radio group and each of its buttons are tinted too, so every preview view follows
        // the chosen style.
        radioGroup.setBackgroundResource(bgRes);
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
            radioButton.setTextColor(textColor);
        }
    }
}

// Stand-in for material-dialogs 0.8.x (com.afollestad.materialdialogs): MaterialDialog over the
// framework's AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

/**
 * Title, content, then a list or an input field, and the buttons. A tap on a plain item calls
 * the ListCallback and closes the dialog; a tap on a single-choice item calls the
 * ListCallbackSingleChoice, and the item stays chosen when it returns true. A button calls the
 * ButtonCallback, then its SingleButtonCallback, then (positive only) the InputCallback, and
 * closes the dialog. The positive button is off while the input's length is outside its range.
 */
public class MaterialDialog extends AlertDialog {

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /**
     * Only onPositive and onNegative exist here; the library's ButtonCallback also has onNeutral
     * and onAny, and onAny is called for any button before the specific method.
     */
    public abstract static class ButtonCallback {

        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }
    }

    private final Builder builder;
    private ListView list;
    private EditText input;
    private int chosen;

    private MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;
        setTitle(builder.title);
        if (builder.content != null) {
            setMessage(builder.content);
        }
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.items != null) {
            boolean single = builder.singleChoiceCallback != null;
            list = new ListView(context);
            list.setAdapter(new ArrayAdapter<>(context, single ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, builder.items));
            if (single) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                chosen = builder.selectedIndex;
                list.setItemChecked(chosen, true);
            }
            list.setOnItemClickListener((parent, view, position, id) -> onItem(view, position));
            setView(list);
        } else if (builder.inputCallback != null) {
            input = new EditText(context);
            input.setInputType(builder.inputType);
            input.setHint(builder.inputHint);
            input.setText(builder.inputPrefill);
            setView(input);
        }
        CharSequence positive = builder.positiveText == null && input != null
                ? context.getText(android.R.string.ok) : builder.positiveText;
        DialogInterface.OnClickListener click = (dialog, which) -> onButton(which == BUTTON_POSITIVE);
        if (positive != null) {
            setButton(BUTTON_POSITIVE, positive, click);
        }
        if (builder.negativeText != null) {
            setButton(BUTTON_NEGATIVE, builder.negativeText, click);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder.positiveColor != null) {
            getButton(BUTTON_POSITIVE).setTextColor(builder.positiveColor);
        }
        if (input != null && builder.inputMax > 0) {
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    checkInputLength();
                }
            });
            checkInputLength();
        }
    }

    private void checkInputLength() {
        int length = input.getText().length();
        // Only the button is switched; the library also shows the current length against the
        // maximum under the field.
        getButton(BUTTON_POSITIVE).setEnabled(length >= builder.inputMin && length <= builder.inputMax);
    }

    private void onItem(View view, int position) {
        CharSequence text = builder.items[position];
        if (builder.singleChoiceCallback == null) {
            dismiss();
            // The ListCallback is called without a null check; the library skips the call when no
            // ListCallback is set.
            builder.listCallback.onSelection(this, view, position, text);
        } else if (builder.singleChoiceCallback.onSelection(this, view, position, text)) {
            chosen = position;
        } else {
            list.setItemChecked(chosen, true);
        }
    }

    private void onButton(boolean positive) {
        if (builder.buttonCallback != null) {
            if (positive) {
                builder.buttonCallback.onPositive(this);
            } else {
                builder.buttonCallback.onNegative(this);
            }
        }
        SingleButtonCallback callback = positive ? builder.onPositive : builder.onNegative;
        if (callback != null) {
            callback.onClick(this, positive ? DialogAction.POSITIVE : DialogAction.NEGATIVE);
        }
        if (positive && input != null) {
            builder.inputCallback.onInput(this, input.getText());
        }
    }

    public static class Builder {

        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence[] items;
        private ListCallback listCallback;
        private ListCallbackSingleChoice singleChoiceCallback;
        private int selectedIndex;
        private int inputType = InputType.TYPE_CLASS_TEXT;
        private int inputMin;
        private int inputMax;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private InputCallback inputCallback;
        private Integer positiveColor;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private ButtonCallback buttonCallback;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            singleChoiceCallback = callback;
            return this;
        }

        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        public Builder inputRange(int minLength, int maxLength) {
            inputMin = minLength;
            inputMax = maxLength;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            inputCallback = callback;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder positiveText(CharSequence text) {
            positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceled) {
            canceledOnTouchOutside = canceled;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            buttonCallback = callback;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}

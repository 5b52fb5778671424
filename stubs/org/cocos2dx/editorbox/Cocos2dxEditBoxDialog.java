/*
 * Stand-in for the Cocos2d-x engine's edit box dialog (the engine is not rebuilt here): the title
 * and an edit field holding the text, no longer than maxLength when that is above 0.
 */
package org.cocos2dx.editorbox;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;

public class Cocos2dxEditBoxDialog extends Dialog {
    /**
     * Ignores inputMode, inputFlag and returnType, which the Cocos2d-x dialog applies to its edit
     * field.
     */
    public Cocos2dxEditBoxDialog(Context context, String title, String message, int inputMode, int inputFlag, int returnType, int maxLength) {
        super(context);
        setTitle(title);
        EditText input = new EditText(context);
        if (maxLength > 0) {
            input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        input.setText(message);
        setContentView(input);
    }
}

/*
 * A focusable keyboard key whose content comes from the first attribute of its styleable. A string
 * resource that is the back or clear key marks the key's role, and a two-character resource is
 * shown as two stacked characters. A one-character literal is shown centred. Pressing with DPAD
 * center, Enter or touch only shows the pressed state, and the release calls dispatchKey. On
 * release the listener receives backspace, clear, or the centred text, in that priority.
 */
package com.jalronor.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalronor.android.v2.R;

public class InputCharView extends RelativeLayout
{
    /**
     * Callbacks a key sends to its owner when released.
     */
    public static interface InputCharListener {
        void onBackspacePressed();
        void onClearPressed();
        void onCharInput(CharSequence ch);
        void onTextInput(CharSequence text);
    }
    
    private TextView centerView;
    
    /**
     * Role flags set once from the resource id in the constructor; they take priority over the
     * centred text in dispatchKey.
     */
    private boolean isBackKey;
    private boolean isClearKey;
    
    private InputCharListener listener;
    
    public InputCharView(Context context) {
        this(context, null);
    }
    
    public InputCharView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public InputCharView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        setFocusableInTouchMode(true);
        if(attrs != null && !isInEditMode()){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputCharView);
            // Index 0 is the single attribute this view reads from its styleable.
            if(ta.hasValue(0)){
                int id = ta.getResourceId(0, 0);
                // A resource id selects the resource branch. Here centerView stays null, so these
                // keys dispatch only when flagged as back or clear.
                if(id != 0){
                    //the most basic implementation of constant strings detection
                    if(id == R.string.input_back)
                        isBackKey = true;
                    else if(id == R.string.input_clear)
                        isClearKey = true;
                    String text = getContext().getString(id);
                    // Only a two-character string is shown, with its first character pinned to the
                    // top and its second to the bottom, each in a full-width row of height dp_54.
                    // Any other length leaves the key without text.
                    if(text.length() == 2){
                        int height = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_54);
                        TextView textView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.inputchartextview_layout, null);
                        textView.setText(text.substring(0,1));
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
                        lp.addRule(ALIGN_PARENT_TOP);
                        addView(textView, lp);
                        
                        textView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.inputchartextview_layout, null);
                        textView.setText(text.substring(1,2));
                        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
                        lp.addRule(ALIGN_PARENT_BOTTOM);
                        addView(textView, lp);
                    }
                }else {
                    // A literal value is shown only when it is exactly one character; it becomes
                    // the centred text that dispatchKey sends.
                    String text = ta.getString(0);
                    if(text.length() == 1 && centerView == null){
                        centerView = (TextView)LayoutInflater.from(getContext()).inflate(R.layout.inputchartextview_layout, null);
                        centerView.setText(text);
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        lp.addRule(CENTER_IN_PARENT);
                        addView(centerView, lp);
                    }
                }
            }
            // The TypedArray is returned after use, on both branches.
            ta.recycle();
        }
    }

    public final void setListener(InputCharListener listener)
    {
        this.listener = listener;
    }

    /**
     * Nothing is sent without a listener, and nothing is sent when the key has no role and no
     * centred text.
     */
    private void dispatchKey()
    {
        if (listener != null)
        {
            if (isBackKey)
                listener.onBackspacePressed();
            else if (isClearKey)
                listener.onClearPressed();
            else if (centerView != null)
                listener.onTextInput(centerView.getText());
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Key down only shows the pressed state; the action fires on key up, so holding the key
        // does not repeat it.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_DPAD_CENTER:
            setPressed(true);
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Releasing clears the pressed state before dispatching, matching the touch path.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            this.setPressed(false);
            dispatchKey();
            return true;
        default:
            return super.onKeyUp(keyCode, event);
        }
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        if (!isInEditMode())
        {
            // The touch listener is attached only at runtime, not in the layout editor.
            this.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    boolean handled = false;
                    switch (event.getAction())
                    {
                    case MotionEvent.ACTION_DOWN:
                    {
                        handled = true;
                        InputCharView.this.setPressed(true);
                        // Touching a key also moves focus to it, so touch and D-pad share one
                        // focused key.
                        InputCharView.this.requestFocus();
                    }
                        break;
                    case MotionEvent.ACTION_UP:
                    {
                        handled = true;
                        InputCharView.this.setPressed(false);
                        // Any ACTION_UP dispatches the key; ACTION_CANCEL only clears the pressed state.
                        dispatchKey();
                    }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        handled = true;
                        InputCharView.this.setPressed(false);
                        break;
                    }
                    return handled;
                }
            });
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // Dropping the listener on detach means a late release dispatches nothing.
        listener = null;
        super.onDetachedFromWindow();
    }
    
    /**
     * Returns null unless the key was built from a one-character literal.
     */
    public final TextView getCenterView() {
        return centerView;
    }
    
}

/*
 * Builds and shows a configurable dialog. A static factory stores the title, message, preset input
 * texts, check box label and a layout type through create. The caller then sets button texts with
 * listeners or callbacks, and showDialog adds the fragment through a transaction. When the view is
 * created, dialogType picks the layout, and each button appears only if its text was set. A press
 * reads the inputs and the check box and hands them to a callback or a plain listener; the dialog
 * then closes, except after a negative press configured to stay open.
 */
package app.hue.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import de.dravilix.all4hue.R;

/**
 * Configurable message dialog with optional text inputs, a check box and up to three buttons.
 */
public class MessageDialogFragment extends DialogFragment  implements View.OnClickListener{

    /**
     * Interface for classes that want to get notified when the user pressed one of the buttons in this
     * dialog.
     */
    public interface DialogResultListener
    {
        /**
         * Receives the primary and secondary input texts, the check box state and the pressed
         * button's view id. A text is empty, or the flag false, when the layout lacks that view.
         */
        void onResult(final String i_primaryText,final String i_secondaryText,final boolean i_enabled,final int i_buttonId);
    }


    /**
     * Set only by create, so every setter that loads a string resource needs a fragment built by a
     * factory. A null context also makes onCreate close a recreated dialog.
     */
    private Context context=null;
    /**
     * Layout types 2 and 20 force this to false in onCreateView, overriding setDismissible.
     */
    private boolean cancelable=true;
    private String title="";
    private String message="";
    private EditText primaryInput=null;
    private EditText secondaryInput =null;
    private CheckBox checkBox=null;
    private String inputText="";
    private String inputHint="";
    private String secondInputText="";
    private String secondInputHint="";
    private String negativeText="";
    private String checkBoxLabel=null;
    /**
     * When false, a negative press runs its listener or callback but leaves the dialog open.
     */
    private boolean dismissOnNegative=true;

    /**
     * Each button has a plain listener and a result callback. onClick uses the callback when the
     * layout has a primary input and the listener when it has none, so a handler of the wrong kind
     * for the layout is never called.
     */
    private DialogInterface.OnClickListener negativeListener=null;
    private DialogResultListener negativeCallback=null;

    private String positiveText="";
    private DialogInterface.OnClickListener positiveListener=null;
    private DialogResultListener positiveCallback=null;


    private String neutralText="";
    private DialogInterface.OnClickListener neutralListener=null;
    private DialogResultListener neutralCallback=null;

    /**
     * Selects the layout: 0 default, 1 layout2, 2 fullscreen, 10 input, 11 input2, 12 wide input
     * and 20 splash. Any other value falls back to the default layout.
     */
    private int dialogType=0;





    /**
     * Every factory goes through here. The empty arguments bundle is attached while the fragment
     * is not yet added, as setArguments requires.
     */
    private static MessageDialogFragment create(final Context i_context,final String i_title,final String i_message,final String i_edittext,final String i_edittext2,final String i_label,final int i_type)
    {
        MessageDialogFragment fragment=new MessageDialogFragment();

        fragment.context=i_context;
        fragment.message=i_message;
        fragment.title=i_title;
        fragment.dialogType=i_type;

        fragment.inputText=i_edittext;
        fragment.secondInputText=i_edittext2;

        fragment.checkBoxLabel=i_label;

        fragment.setArguments(new Bundle());

        return fragment;
    }




    /**
     * Creates a default dialog with title and message loaded from string resources.
     */
    public static MessageDialogFragment createFromResources(final Context i_context,final int i_titleResource,final int i_messageResource)
    {
        return create(i_context,i_context.getString(i_titleResource),i_context.getString(i_messageResource),"","","",0);
    }


    public static MessageDialogFragment createSimple(final Context i_context,final String i_title,final String i_message)
    {
        return create(i_context,i_title,i_message,"","","",0);
    }



    public static MessageDialogFragment createDefault(final Context i_context)
    {
        // Splash dialog that cannot be cancelled.
        return create(i_context,i_context.getString(R.string.title_register_on_beta),i_context.getString(R.string.message_register_on_beta),"","","",20);
    }



    /**
     * The hint argument becomes the input's preset text, not its hint; only setEditHint sets the
     * hint.
     */
    public static MessageDialogFragment createWithHint(final Context i_context,final int i_titleResource,final int i_messageResource,final String i_hintText)
    {
        return create(i_context,i_context.getString(i_titleResource),i_context.getString(i_messageResource),i_hintText,"","",10);
    }


    public static MessageDialogFragment createWithHintText(final Context i_context,final String i_title,final String message,final String inputHint)
    {
        return create(i_context,i_title,message,inputHint,"","",10);
    }


    /**
     * Type 12 selects the wide input layout. The check box label is applied only if that layout
     * contains the chk view.
     */
    public static MessageDialogFragment createWithInputs(final Context i_context,final String i_title,final String i_message,final String i_text,final String i_text2,final String i_checkboxLabel)
    {
        return create(i_context,i_title,i_message,i_text,i_text2,i_checkboxLabel,12);
    }



    /**
     * Type 2 shows the fullscreen layout, which cannot be cancelled whatever setDismissible says.
     */
    public static MessageDialogFragment createWithResourceText(final Context i_context,final int i_titleResource,final int i_messageResource)
    {
        return create(i_context,i_context.getString(i_titleResource),i_context.getString(i_messageResource),"","","",2);
    }


    /**
     * Sets whether the dialog can be cancelled with the back button or by touching outside of it.
     */
    public void setDismissible(boolean i_dismissable)
    {
        // Read only in onCreateView, so it must be set before the dialog is shown. Types 2 and 20
        // ignore it.
        cancelable=i_dismissable;
    }


    /**
     * Any non-empty text makes the positive button visible. This listener runs only in layouts
     * without a primary input.
     */
    public void setPositiveButton(final int i_textResource,DialogInterface.OnClickListener i_listener)
    {
        positiveText=context.getString(i_textResource);
        positiveListener=i_listener;
    }

    /**
     * Shares positiveText with setPositiveButton, so whichever is called last sets the label. The
     * callback runs only in layouts that have a primary input.
     */
    public void setPositiveCallback(final int i_textResource,DialogResultListener i_callback)
    {
        positiveText=context.getString(i_textResource);
        positiveCallback=i_callback;
    }



    public void setDialogType(int i_type)
    {
        this.dialogType=i_type;
    }





    public void setEditHint(String i_hint)
    {
        inputHint=i_hint;
    }




    public void setSecondaryHint(String i_hint)
    {
        secondInputHint=i_hint;
    }




    public void setNegativeButton(int i_textResource,DialogInterface.OnClickListener i_listener)
    {
        negativeText=context.getString(i_textResource);
        negativeListener =i_listener;
    }


    public void setNegativeButtonWithDismiss(int i_textResource,DialogInterface.OnClickListener i_listener,boolean i_dismissOnPress)
    {
        negativeText=context.getString(i_textResource);
        negativeListener =i_listener;
        dismissOnNegative=i_dismissOnPress;
    }

    /**
     * The inputs and the check box are read before the switch, so every button passes their
     * current values. A view missing from the layout contributes an empty string or false.
     */
    @Override
    public void onClick(View v) {

        // Fetch the current text from the input if this dialog has one.
        String entry="";
        if(primaryInput!=null)
            entry=primaryInput.getText().toString();

        String entry2="";
        if(secondaryInput !=null)
            entry2= secondaryInput.getText().toString();

        boolean entryFlag=false;
        if(checkBox!=null)
            entryFlag=checkBox.isChecked();

        switch(v.getId())
        {
            case R.id.btnPositive:
                if(primaryInput!=null)
                {
                    if(positiveCallback!=null)
                        positiveCallback.onResult(entry,entry2,entryFlag,R.id.btnPositive);
                }
                else
                {
                    // The listener gets a null dialog and the button's view id as its which value,
                    // not a DialogInterface button constant.
                    if(positiveListener!=null)
                        positiveListener.onClick(null,R.id.btnPositive);
                }

                dismiss();
                break;

            case R.id.btnNegative:
                if(primaryInput!=null)
                {
                    if(negativeCallback!=null)
                        negativeCallback.onResult(entry,entry2,entryFlag,R.id.btnNegative);
                }
                else
                {
                    if(negativeListener!=null)
                        negativeListener.onClick(null,R.id.btnNegative);
                }

                // Only the negative button can keep the dialog open; positive and neutral presses
                // always dismiss it.
                if(dismissOnNegative)
                    dismiss();

                break;

            case R.id.btnNeutral:
                if(primaryInput!=null) {
                    if(neutralCallback!=null)
                        neutralCallback.onResult(entry,entry2,entryFlag,R.id.btnNeutral);
                }
                else
                {
                    if(neutralListener!=null)
                        neutralListener.onClick(null,R.id.btnNeutral);
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Settings and listeners live only in fields, so a dialog the system recreates (rotation,
        // process death) comes back without them and closes itself instead of showing blank.
        if(context==null)
            dismissAllowingStateLoss();
    }

    /**
     * Texts and cancelability are read only here, so changing them after the view exists has no
     * visible effect. Listeners and callbacks, by contrast, are read at click time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=null;

        int layoutResource=R.layout.dialog_fragment_default;

        switch(dialogType)
        {
            case 0:
                layoutResource=R.layout.dialog_fragment_default;
                break;

            case 1:
                layoutResource=R.layout.dialog_fragment_layout2;
                break;

            case 2:
                layoutResource=R.layout.dialog_fragment_fullscreen;
                cancelable=false;
                break;

            case 10:
                layoutResource=R.layout.dialog_fragment_input;
                break;

            case 11:
                layoutResource=R.layout.dialog_fragment_input2;
                break;

            case 12:
                layoutResource=R.layout.dialog_fragment_input_wide;
                break;

            case 20:
                layoutResource=R.layout.dialog_fragment_splash;
                cancelable=false;
                break;
        }

        view =inflater.inflate(layoutResource,container);

        getArguments();


        // Every layout chosen above must contain txtTitle and txtMessage, because these lookups
        // are not null-checked.
        TextView txtTitle=(TextView)view.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        TextView txtMessage=(TextView)view.findViewById(R.id.txtMessage);
        txtMessage.setText(message);

        // These are null in layouts without inputs or a check box. onClick relies on that null to
        // choose between callbacks and listeners.
        primaryInput=(EditText) view.findViewById(R.id.txtInput);
        secondaryInput =(EditText) view.findViewById(R.id.txtInput2);

        checkBox=(CheckBox) view.findViewById(R.id.chk);





        Button btnNegative=(Button)view.findViewById(R.id.btnNegative);
        // A button without text is removed from the layout and gets no click listener, so it never
        // reaches onClick.
        if(btnNegative!=null) {
            if(negativeText.length()>0)
            {
                btnNegative.setText(negativeText);
                btnNegative.setOnClickListener(this);
            }
            else
            {
                btnNegative.setVisibility(View.GONE);
            }
        }


        Button btnPositive=(Button)view.findViewById(R.id.btnPositive);
        if(btnPositive!=null) {

            if(positiveText.length()>0)
            {
                btnPositive.setOnClickListener(this);
                btnPositive.setText(positiveText);
            }
            else
            {
                btnPositive.setVisibility(View.GONE);
            }
        }

        Button btnNeutral=(Button)view.findViewById(R.id.btnNeutral);
        if(btnNeutral!=null) {

            if(neutralText.length()>0)
            {
                btnNeutral.setOnClickListener(this);
                btnNeutral.setText(neutralText);
            }
            else
            {
                btnNeutral.setVisibility(View.GONE);
            }

        }


        if(secondaryInput !=null)
        {
            secondaryInput.setText(secondInputText);
            secondaryInput.setHint(secondInputHint);
        }


        if(primaryInput!=null) {
            primaryInput.setText(inputText);

            primaryInput.setHint(inputHint);
            primaryInput.requestFocus();


        }

        if(checkBox!=null) {
            checkBox.setText(checkBoxLabel);
        }



        // Applied after the switch, so the forced false of types 2 and 20 wins. Cancelling by a
        // touch outside the dialog follows the same flag.
        this.setCancelable(cancelable);
        getDialog().setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(cancelable);

        final Window window = getDialog().getWindow();
        if (window != null) {
            // Drops the window title and clears the window background, so only the layout's own
            // background is drawn. requestFeature must run before the dialog content is set, which
            // DialogFragment does after onCreateView returns.
            window.requestFeature(Window.FEATURE_NO_TITLE);

            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return view;
    }


    public  void setNegativeCallback(int i_textResource,DialogResultListener i_callback)
    {
        negativeText=context.getString(i_textResource);
        negativeCallback=i_callback;
    }

    public void setNeutralButton(int i_textResource,DialogInterface.OnClickListener i_listener)
    {
        neutralText=context.getString(i_textResource);
        neutralListener =i_listener;
    }


    /**
     * The neutral button behaves like the positive one: setting its text makes it visible, and a
     * press always dismisses the dialog.
     */
    public  void setNeutralCallback(int i_textResource,DialogResultListener i_callback)
    {
        neutralText=context.getString(i_textResource);
        neutralCallback=i_callback;
    }



    /**
     * commitAllowingStateLoss lets this run even after the activity has saved its state. The cost
     * is that the dialog may be missing when that saved state is restored.
     */
    public void showDialog(final FragmentManager i_fragmentManager)
    {
        FragmentTransaction ft=i_fragmentManager.beginTransaction();
        ft.add(this,"Test");
        ft.commitAllowingStateLoss();
    }

}

/*
 * Shows a bottom text-input dialog for a JavaScript call and reports the typed text back. The
 * placeholder, text, type and maxLength parameters are passed to a new InputDialog only when set.
 * Confirming answers success with {"text": value}, and cancelling answers fail with code -1. The
 * dialog instance is kept in a field so a new call, reset or destroy can dismiss the one still
 * showing.
 */
package com.ximalaya.huibenguan.android.jssdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;

import com.ximalaya.ting.android.hybridview.IHybridContainer;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.xmutil.SystemServiceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InputAction extends BaseAction {
   private InputDialog mInputDialog;

   @Override
   public void doAction(final IHybridContainer hybridContainer, JSONObject params, final BaseJsSdkAction.AsyncCallback callback, Component component, String nameSpace) {
      super.doAction(hybridContainer, params, callback, component, nameSpace);
      String placeholder = params.optString("placeholder");
      String defaultText = params.optString("text");
      String type = params.optString("type");
      // -1 marks an absent maxLength so the dialog keeps its default of 0, which means no length
      // filter.
      int maxLength = params.optInt("maxLength", -1);

      // A dialog still on screen from an earlier call is closed before the replacement is created;
      // dismiss does not fire that dialog's cancel listener, so the earlier call gets no answer
      // from this.
      if(mInputDialog != null && mInputDialog.isShowing()) {
         mInputDialog.dismiss();
         mInputDialog = null;
      }
      mInputDialog = new InputDialog(hybridContainer.getActivityContext());

      if (!TextUtils.isEmpty(placeholder)) {
         mInputDialog.setPlaceHolderText(placeholder);
      }

      if (!TextUtils.isEmpty(defaultText)) {
         mInputDialog.setDefaultText(defaultText);
      }

      if (!TextUtils.isEmpty(type)) {
         mInputDialog.setInputType(type);
      }

      if(maxLength != -1) {
         mInputDialog.setMaxLength(maxLength);
      }

      // Fixed label for the OK button, set together with the confirm listener.
      String msgOk = "确定";
      mInputDialog.setBtnOkListener(msgOk, new InputDialog.OnPromptClick() {

         @Override
         public void onClick(String result) {
            String objectStr = result;
            JSONObject json = new JSONObject();

            try {
               // Example: typing "abc" and tapping OK sends success with {"text":"abc"}; a put
               // failure is only printed and sends no response.
               json.put("text", objectStr);
               callback.callback(NativeResponse.success(json));
            } catch (JSONException e) {
               e.printStackTrace();

            }
         }
      });

      mInputDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

         @Override
         public void onDismiss(DialogInterface dialog) {
            // After the dialog closes, the soft keyboard is hidden from whichever view holds focus
            // in the activity; with no focused view nothing is done.
            Activity activity = hybridContainer.getActivityContext();
            InputMethodManager inputManager = SystemServiceUtils.getInputMethodManager(activity);
            if(inputManager != null && activity.getCurrentFocus() != null) {
               inputManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
         }
      });

      mInputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

         @Override
         public void onCancel(DialogInterface dialog) {
            // Back press or a touch outside the dialog cancels it and answers fail -1, while OK
            // only dismisses, so confirming never triggers this.
            callback.callback(NativeResponse.fail(-1L,"用户取消"));
         }
      });

      mInputDialog.show();
   }

   @Override
   public void reset(IHybridContainer hybridContainer) {
      super.reset(hybridContainer);
      dismissDialog();
   }

   @Override
   public void onDestroy(IHybridContainer hybridContainer) {
      dismissDialog();
      super.onDestroy(hybridContainer);
   }

   /**
    * Clears the field even when the dialog is not showing, so a hidden dialog is never reused.
    */
   private void dismissDialog() {
      if(mInputDialog != null && mInputDialog.isShowing()) {
         mInputDialog.dismiss();
      }
      mInputDialog = null;
   }

   @Override
   public boolean needStatRunloop() {
      return false;
   }
}

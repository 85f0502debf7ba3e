/*
 * Validates a purchase in the background: on creation it sends the purchase JSON from its
 * arguments to DiscipleAPIClient.registerDevice and stores the returned token through UserStore.
 * Start and finish are reported to the host activity through Callbacks. The fragment retains its
 * instance so the task survives activity recreation, and onAttach rebinds the callbacks to each
 * new host.
 */
package com.pelravo.disciple;

import android.app.Activity;
import android.app.Fragment;
import android.os.AsyncTask;
import android.os.Bundle;

public class ValidateReceiptWorkerFragment extends Fragment {
   /*
    * Declarations
    */

   public static final String ARGS_KEY_PURCHASE_JSON = "purchase_json";

   private UserStore mUserStore;
   private Callbacks mCallbacks;
   private ValidateReceiptTask mTask;
   /**
    * True from onPreExecute until onPostExecute, so a recreated host can tell whether validation
    * is still in flight.
    */
   private boolean mIsWorking;

   /*
    * Public interface
    */

   public interface Callbacks {
      void onPreExecute();
      void onPostExecute(Exception exception);
   }

   public boolean isWorking() {
      return mIsWorking;
   }

   /*
    * Public methods
    */

   @Override
   public void onAttach(Activity activity) {
      super.onAttach(activity);
      mUserStore = new UserStore(activity);
      // The host activity must implement Callbacks, or this cast throws ClassCastException.
      mCallbacks = (Callbacks)activity;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setRetainInstance(true);
      // Arguments carrying ARGS_KEY_PURCHASE_JSON must be set before the fragment is added.
      // Because the instance is retained, onCreate, and with it the task start, runs once.
      String purchaseJson = getArguments().getString(ARGS_KEY_PURCHASE_JSON);
      mTask = new ValidateReceiptTask();
      mTask.execute(purchaseJson);
   }

   /*
    * Private inner types
    */

   private class ValidateReceiptTask extends AsyncTask<String, Void, Void> {
      private Exception mException;

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
         mIsWorking = true;
         mCallbacks.onPreExecute();
      }

      @Override
      protected Void doInBackground(String... params) {
         DiscipleAPIClient apiClient = new DiscipleAPIClient();
         try {
            String verificationToken = apiClient.registerDevice(params[0]);
            mUserStore.setToken(verificationToken);
         } catch (Exception exception) {
            // The failure is held and handed to the host on the main thread in onPostExecute; null
            // there means registerDevice returned without throwing.
            mException = exception;
         }
         return null;
      }

      @Override
      protected void onPostExecute(Void param) {
         super.onPostExecute(param);
         mIsWorking = false;
         mCallbacks.onPostExecute(mException);
      }
   }
}

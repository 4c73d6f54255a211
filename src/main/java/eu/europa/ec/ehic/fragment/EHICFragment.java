/*
 * Base class for fragments that must live in an EHICActivity, adding two opt-in hooks. A broadcast
 * receiver, turned on by registerForAction, forwards each intent to onReceivedIntent and then to
 * onSuccessfulIntent or onFailedIntent according to the service's success extra. A content
 * observer, registered in onCreate when getUri returns a URI, calls onDataChanged. onDetach
 * unregisters both. Subclasses override the empty hooks, and a failed intent by default asks the
 * activity to show the network error dialog.
 */
package eu.europa.ec.ehic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import eu.europa.ec.ehic.activity.EHICActivity;
import eu.europa.ec.ehic.factory.AlertDialogFactory;
import eu.europa.ec.ehic.newflow.common.BaseFragment;
import eu.europa.ec.ehic.service.EHICService;

/**
 * Parent abstract class to host the behaviour common across all
 * fragments of the core components.
 * 
 */
public abstract class EHICFragment extends BaseFragment {
    /**
     * This flag keeps the receiver registered at most once and lets onDetach know whether to
     * unregister it.
     */
    private boolean receiverRegistered = false;
    private EHICContentObserver contentObserver;
    
    /**
     * One handler is shared by every instance and observer. Its messages go to the static
     * handleMessage, which does nothing.
     */
    protected static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            EHICFragment.handleMessage(message);
        }
    };
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Redirect to the fragment
            EHICFragment.this.onReceivedIntent(intent.getAction(), intent);

            // An intent without the success extra reaches only onReceivedIntent. A false or
            // present-but-failed value goes to onFailedIntent.
            if (intent.hasExtra(EHICService.EXTRA_SUCCESSFUL)) {
                if (intent.getBooleanExtra(EHICService.EXTRA_SUCCESSFUL, false)) {
                    EHICFragment.this.onSuccessfulIntent(intent.getAction(), intent);
                } else {
                    EHICFragment.this.onFailedIntent(intent.getAction(), intent);
                }
            }
        }
    };

    public void refresh(boolean forceUpdate) {
        // Do nothing
    }

    public void onReceivedIntent(String action, Intent intent) {
        // Do nothing
    }
    
    protected void onDataChanged() {
        // Do nothing
    }
    
    public void onSuccessfulIntent(String action, Intent intent) {
        // Do nothing
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // getUri is called before super.onCreate, so an override must not rely on state that
        // super.onCreate sets up. Passing true also reports changes to URIs below the given one.
        if (getUri() != null) {
            contentObserver = new EHICContentObserver();
            getActivity().getContentResolver().registerContentObserver(getUri(), true, contentObserver);    
        }
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void onAttach(Context context) {
        // The check runs before super.onAttach, so a wrong host fails at attach time.
        if (!(context instanceof EHICActivity)) {
            throw new RuntimeException("Any EHICFragment instance can only be attached"
                    + " to an EHICActivity subclass");
        }
        super.onAttach(context);
    }
    
    @Override
    public void onDetach() {
        // getActivity is still set during onDetach before super.onDetach, which lets both
        // registrations be undone here.
        if (receiverRegistered) {
            getActivity().unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        
        if (contentObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(contentObserver);
        }
        super.onDetach();
    }
    
    protected static void handleMessage(Message message) {
        // Do nothing
    }

    protected Uri getUri() {
        return null;
    }
    
    /**
     * Only the first action is registered. Later calls, even with other actions, do nothing until
     * onDetach clears the flag.
     */
    public void registerForAction(String action) {
        if (!receiverRegistered) {
            getActivity().registerReceiver(receiver, new IntentFilter(action));
            receiverRegistered = true;
        }
    }
    
    public void onFailedIntent(String action, Intent intent) {        
        // Common error dialog shown when the requested action failed
        getActivity().showDialog(AlertDialogFactory.DIALOG_ERROR_NETWORK);
    }
    
    public EHICActivity getEHICActivity() {
        // Returns null when no activity is attached or the host is not an EHICActivity.
        if (getActivity() != null && getActivity() instanceof EHICActivity) {
            return ((EHICActivity) getActivity());
        }
        return null;
    }
    
    /**
     * Change callbacks are delivered through the shared handler and simply call onDataChanged.
     */
    protected class EHICContentObserver extends ContentObserver {

        public EHICContentObserver() {
            super(handler);
        }
        
        @Override
        public void onChange(boolean selfChange) {
            onDataChanged();
        }

    }
}

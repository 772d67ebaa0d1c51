/*
 * Hosts a functions page inflated from fragment_funcs and turns its rows into entry points to
 * other screens. onCreateView inflates the layout and wires the forwarder row on the inflated
 * view. The other rows are found through the host activity, so their wiring waits for
 * onActivityCreated and is repeated by onResume through refreshViews. A confirmed forwarder dialog
 * opens an external page: a store listing on channel two and a website otherwise. The same channel
 * test hides the two VIP remote-control rows.
 */
package com.syvotec.woreply.ui.main.funcs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirodor.base.BaseCallback;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.App;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.ui.misc.EditLockSettingsActivity;
import com.syvotec.woreply.ui.misc.EditRemoteControlActivity;
import com.syvotec.woreply.ui.misc.EditRemoteControlSendCallActivity;
import com.syvotec.woreply.ui.misc.EditRemoteControlSendSMSActivity;
import com.syvotec.woreplyen.R;

public class ThirdFragment extends BaseCallback {
    public static ThirdFragment newInstance() {
        return new ThirdFragment();
    }


    /**
     * Looks the row up on the freshly inflated view rather than the activity, because at
     * onCreateView time the fragment's view is not yet attached and an activity-wide lookup would
     * not see it. The click only opens a confirmation dialog; nothing is launched until the user
     * confirms.
     */
    private void bindClicks(View v) {
        RelativeLayout rlSMSForwarder = (RelativeLayout) v.findViewById(R.id.rlSMSForwarder);
        rlSMSForwarder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                final int msgIdConfirmSMSForwarder = R.string.confirm_smsforwarder;
                ConfirmDialog.show(getActivity(),R.string.confirm_title, msgIdConfirmSMSForwarder, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // Only OK opens a page; Cancel closes the dialog and does nothing.
                        if(which==ConfirmDialog.OK) {
                            // The channel check is made when the dialog is confirmed, so the
                            // destination follows the channel reported at that moment rather than
                            // when the view was built.
                            if(AppUtils.isChannelTwo(getActivity())){
                                openPlayStore();
                            } else {
                                openWebsite();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends an ACTION_VIEW intent for an https URI and leaves the choice of app to the system. If
     * no activity can handle it, startActivity throws ActivityNotFoundException. The catch turns
     * that, and any other failure of the launch, into a long toast instead of a crash.
     */
    private void openWebsite() {
        Uri uri =
                Uri.parse("https://www.app-vendor.example//");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same launch-and-toast pattern as openWebsite, pointed at an app listing page; as an https
     * link it can still resolve to a browser on a device without a store app.
     */
    private void openPlayStore() {
        Uri uri =
                Uri.parse("https://play.google.com/store/apps/details?id=com.syvotec.wozhuan3");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Only channel two changes anything; on other channels the rows keep the visibility set in the
     * layout. GONE removes the rows from layout instead of leaving blank space. Both ids are
     * dereferenced without a null check, so on channel two the attached hierarchy must contain
     * them.
     */
    private void hideVipLayouts() {
        if(AppUtils.isChannelTwo(getActivity())){
            RelativeLayout rl1 = (RelativeLayout)getActivity().findViewById(R.id.rlVipRemoteControlSendCall);
            RelativeLayout rl2 = (RelativeLayout)getActivity().findViewById(R.id.rlVipRemoteControlSendSms);
            rl1.setVisibility(View.GONE);
            rl2.setVisibility(View.GONE);
        }
    }

    /**
     * Every lookup goes through the activity, so this must run after the fragment view is
     * attached, which is why it is reached from onActivityCreated and onResume. setOnClickListener
     * replaces any earlier listener, so repeated calls do not stack handlers. The lock row is used
     * unchecked, while each VIP row is wired only if it is present.
     */
    private void setupNavigation() {
        RelativeLayout rlNavLock = (RelativeLayout) getActivity().findViewById(R.id.rlNavLock);
        rlNavLock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity().getBaseContext(), EditLockSettingsActivity.class);
                startActivity(intent);
            }
        });

        RelativeLayout rlVipRemoteControl = (RelativeLayout) getActivity().findViewById(R.id.rlVipRemoteControl);
        if (rlVipRemoteControl != null) {
            rlVipRemoteControl.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getBaseContext(), EditRemoteControlActivity.class);
                    startActivity(intent);
                    // Called right after startActivity so the new screen slides in while this one
                    // stays put; the lock settings screen above opens with the default transition.
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }

        RelativeLayout rlVipRemoteControlSendSms = (RelativeLayout) getActivity().findViewById(R.id.rlVipRemoteControlSendSms);
        if (rlVipRemoteControlSendSms != null) {
            rlVipRemoteControlSendSms.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getBaseContext(), EditRemoteControlSendSMSActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }

        RelativeLayout rlVipRemoteControlSendCall = (RelativeLayout) getActivity().findViewById(R.id.rlVipRemoteControlSendCall);
        if (rlVipRemoteControlSendCall != null) {
            rlVipRemoteControlSendCall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getBaseContext(), EditRemoteControlSendCallActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        }
    }

    /**
     * Navigation is wired before the VIP rows are hidden; hiding a row does not remove its
     * listener.
     */
    protected void refreshViews() {
        setupNavigation();
        hideVipLayouts();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_funcs, container, false);
        App.isAppDisabled(getActivity());
        bindClicks(view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

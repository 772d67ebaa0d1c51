/*
 * Shows the stored reply log entries in a list and lets the user clear them all from the overflow
 * menu. onCreate builds the views, and then loadLogs reads every entry from the ReplyLogDao on an
 * io thread. It hands the list to ReplyLogsAdapter on the main thread, with a progress dialog up
 * while the read runs. The empty-state text is toggled with each adapter update. Clearing asks for
 * confirmation, deletes through the same DAO and empties the list without reloading it.
 */
package com.syvotec.woreply.ui.reply;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.data.ReplyLogDao;
import com.syvotec.woreply.domain.ReplyLog;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreplyen.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ReplyLogsActivity extends BaseSubActivity {

    private ReplyLogsAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Static, so it stays set across instances of this screen. initViews reassigns it each time,
     * before loadLogs reads from it.
     */
    private static ReplyLogDao logStore;
    /**
     * Holds at most the latest dialog, because showProgress dismisses any previous one before
     * creating another.
     */
    private ProgressDialog progressDialog;

    /**
     * Dismissal is guarded so an error there cannot stop the toast. The message is the failure
     * text, a colon and msg, so a null msg shows as "null".
     */
    private void showFailure(String msg) {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        Toast.makeText(this, getString(R.string.failed) + ":" + msg, Toast.LENGTH_LONG).show();

    }

    /**
     * Called with each emitted list, and it also closes the progress dialog, because the source in
     * loadLogs calls only onNext. The empty view shows for a null or zero-length list and hides
     * otherwise.
     */
    private void showLogs(List<ReplyLog> logs) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        emptyView.setVisibility(logs == null || logs.size() <= 0 ? View.VISIBLE : View.GONE);
        adapter.setLogs(logs);
    }


    /**
     * Order matters here. logStore must be set before loadLogs, whose background task reads it,
     * and the recycler must have its adapter before showLogs feeds it.
     */
    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.logs_recycler_view);
        logStore = ReplyLogDao.getInstance(this);
        emptyView = (TextView) findViewById(R.id.empty_view);
        setupRecycler();
        loadLogs();
    }

    private void setupRecycler() {
        // An existing adapter is reused, so a second call keeps the same instance.
        if (adapter == null) {
            adapter = new ReplyLogsAdapter(this);
        }
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Indeterminate and cancelable, with the same text as both title and message.
        progressDialog = ProgressDialog.show(this, getString(R.string.doing), getString(R.string.doing), true, true);
    }

    private void confirmClear() {
        ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_clear_logs, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int whichBtn) {
                // Only OK clears the logs; Cancel leaves them untouched.
                if (whichBtn == ConfirmDialog.OK) {
                    clearLogs();
                }
            }
        });
    }

    /**
     * Deletes on the calling thread, then resets the screen directly instead of reloading: the
     * empty view is shown and the adapter gets an empty list.
     */
    private void clearLogs() {
        logStore.deleteAll();
        Toast.makeText(this,R.string.success, Toast.LENGTH_SHORT).show();
        emptyView.setVisibility(View.VISIBLE);
        adapter.setLogs(new ArrayList<ReplyLog>());
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String[] getRequiredPermissions() {
        // No runtime permissions are listed for this screen.
        return new String[0];
    }


    /**
     * onSubscribe runs synchronously on the calling thread, so the dialog appears before getAll
     * starts on an io thread. Results and errors come back on the main thread, and an exception
     * thrown by getAll reaches onError.
     */
    public void loadLogs() {
        Observable.create(new ObservableOnSubscribe<List<ReplyLog>>() {
            @Override
            public void subscribe(ObservableEmitter<List<ReplyLog>> emitter) {
                emitter.onNext(logStore.getAll());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        showProgress();
                    }

                    @Override
                    public void onNext(Object o) {
                        // A raw Observer is used, so the value arrives as Object and is cast back
                        // to the emitted list type.
                        List<ReplyLog> templates = (List<ReplyLog>) o;
                        showLogs(templates);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.logError("", e);
                        showFailure(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        dismissProgress();
                    }
                });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is in place before super.onCreate runs, so findViewById calls made during the
        // base setup see this layout.
        setContentView(R.layout.activity_reply_logs);
        super.onCreate(savedInstanceState);
        initViews();
        setTitle(getString(R.string.rule_logs_title));
    }

    @Override
    protected void onResume() {
        // Logs are loaded only in onCreate, so returning to this screen shows the list as it was.
        super.onResume();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.logs_overflow_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Home goes back, and the clear item asks before deleting. Every item, handled or not,
        // reports true.
        switch (itemId) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_clear_logs:
                confirmClear();
                break;
        }

        return true;
    }
}

/*
 * Drives a RecyclerView of downloads where position 0 is a header with a bulk pause/start toggle
 * and every later position is a row for one entry of downloads. Callers feed it through
 * addDownload, update and the notifyDataSetChanged overload, and binding reads each entry's
 * Download for title, status, progress and speed. Apart from the completed-row toast, taps turn
 * into ActionListener calls and into writes on stored DownDataInfo records matched by identifier
 * and current user id, with per-row status writes also posted as a DownloadEvent. The header label
 * persists in SharedPreferences under LevelTypes, so it survives rebinding.
 */
package com.obrera.BbrDropbox.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.obrera.BbrDropbox.App.App;
import com.obrera.BbrDropbox.Event.DownloadEvent;
import com.obrera.BbrDropbox.R;
import com.obrera.BbrDropbox.callback.ActionListener;
import com.obrera.BbrDropbox.model.DownDataInfo;
import com.obrera.BbrDropbox.utils.CommonUtil;
import com.obrera.BbrDropbox.utils.DownloadUtil;
import com.obrera.BbrDropbox.utils.MediaUtil;
import com.obrera.BbrDropbox.utils.Utils;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Status;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public final class FileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public int totalCount=0;
    /**
     * The header takes position 0, so element 0 of this list is never bound as a row; list index i
     * is adapter position i, which is why addDownload and update notify with list indexes
     * directly.
     */
    @NonNull
    public List<DownloadData> downloads = new ArrayList<>();
    /**
     * Replaced on every header bind; null until the header has been bound once.
     */
    public  TopViewHolder topHolder;
    @NonNull
    private final ActionListener actionListener;

    /**
     * The listener is fixed for the adapter's lifetime and receives every pause, resume, retry,
     * remove and bulk request made from this adapter.
     */
    public FileAdapter(@NonNull ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Adopts the caller's list object instead of copying it, so later addDownload and update calls
     * change that same list; the full refresh then rebinds every position.
     */
    public void notifyDataSetChanged(List<DownloadData> receiverDta){
        downloads=receiverDta;
        super.notifyDataSetChanged();
    }
    /**
     * Only position 0 gets the header type, and the header exists only while the list is
     * non-empty.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return Item_Type_Top.RECYCLEVIEW_ITEM_TYPE_1.ordinal();

        } else {
            return Item_Type_Top.RECYCLEVIEW_ITEM_TYPE_2.ordinal();
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
if (viewType==Item_Type_Top.RECYCLEVIEW_ITEM_TYPE_1.ordinal()){
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_main_top, parent, false);
    TopViewHolder topviewHolder=new TopViewHolder(view);
    return topviewHolder;
}else {
    final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_main_down, parent, false);
    return new ViewHolder(view);
}

    }


/**
 * Sets isComplete to 1 on the first stored record for this identifier and user; with no match
 * nothing is written. Both binding a COMPLETED row and update receiving COMPLETED call this, so it
 * can run several times for one download.
 */
private void upLocalDataIsCompele(Long Identifier){
    List<DownDataInfo> localrecord = LitePal.where("identifier = ? and  UserId=? ",
            Long.toString(Identifier),App.getCurrentUserId()).find(DownDataInfo.class);

    if (localrecord.size()>0){
        DownDataInfo downloadRecords= localrecord.get(0);
        downloadRecords.setIsComplete(1);
        downloadRecords.save();
    }
}
/**
 * Runs on every bind: if the stored status is PAUSED, asks the listener to pause this download
 * again.
 */
private void readItemsTyps(FileAdapter.DownloadData download){
    List<DownDataInfo> localrecord = LitePal.where("identifier = ? and  UserId=? ",
            Long.toString(download.download.getIdentifier()),App.getCurrentUserId()).find(DownDataInfo.class);
    if (localrecord.size()>0){
        DownDataInfo downloadRecords= localrecord.get(0);
        // Statuses are stored as Status.getValue() ints, the same form opertionWhichAction writes.
        if (downloadRecords.getStatus()==Status.PAUSED.getValue()){
            actionListener.onPauseDownload(download.download.getId());

        }
    }
}

/**
 * True only when a stored row exists with status PAUSED or FAILED. The bind code uses this to blank
 * the progress text.
 */
private Boolean searchCurrentDtaToChange(FileAdapter.DownloadData download){
    List<DownDataInfo> localrecord = LitePal.where("identifier = ? and  UserId=? ",
            Long.toString(download.download.getIdentifier()),App.getCurrentUserId()).find(DownDataInfo.class);
Boolean findOut=false;
    if (localrecord.size()>0){
        DownDataInfo downloadRecords= localrecord.get(0);
        if (downloadRecords.getStatus()==Status.PAUSED.getValue()||downloadRecords.getStatus()==Status.FAILED.getValue()){
            findOut=true;
        }
    }
    return findOut;
}
/**
 * Writes iType, a Status value, into the first stored record for this download and user, then
 * posts a DownloadEvent with that code and the record's database id. Without a stored record
 * nothing is saved or posted. For example, pausing a DOWNLOADING row stores and posts
 * Status.PAUSED.getValue().
 */
private void opertionWhichAction(FileAdapter.DownloadData download,int iType){
    List<DownDataInfo> localrecord = LitePal.where("identifier = ? and  UserId=? ",
            Long.toString(download.download.getIdentifier()),App.getCurrentUserId()).find(DownDataInfo.class);
if (localrecord.size()>0){
    DownDataInfo downloadRecords= localrecord.get(0);
    downloadRecords.setStatus(iType);
    downloadRecords.save();
    EventBus.getDefault().post(new DownloadEvent(iType,downloadRecords.getId()));
}
}

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        System.out.println("onBindViewHolder--"+Integer.toString(position));
        if (viewHolder instanceof ViewHolder){
            ViewHolder holder= (ViewHolder) viewHolder;
            // Recycled holders keep the previous row's listener and enabled state, so both are
            // reset before this row's handlers are attached.
            holder.actionButton.setOnClickListener(null);
            holder.actionButton.setEnabled(true);
            System.out.println("----------------hahahah-------------------");
            final DownloadData download = downloads.get(position);
            // The title is the URL's last path segment: a path ending in /media/clip.mp4 shows
            // clip.mp4.
            final Uri uri = Uri.parse(download.download != null ? download.download.getUrl() : "");
            final Status status = download.download.getStatus();
            System.out.println("-------------"+download.download.getUrl()+"-------"+Integer.toString(download.download.getId()));

            final Context context = holder.itemView.getContext();
            // Each bind starts with a no-op row tap; the status switch below replaces it for
            // FAILED, PAUSED, DOWNLOADING, QUEUED and ADDED, so other statuses leave the row
            // inert.
            holder.itemView.setOnClickListener(v -> {
            });
            // The stored status, not the live one read above, decides this pause request, so a row
            // still shown as downloading can already receive one.
            readItemsTyps(download);
            // Delete order: cancel through the listener, delete the stored row, then remove the
            // folder that holds the local path. For example, "/d/a/b.mp4" gives "/d/a".
            holder.deleteImg.setOnClickListener(v -> {
            actionListener.onRemoveDownload(download.download.getId());
                //删除此保存的文件数据
                List<DownDataInfo> localrecord = LitePal.where("identifier = ? and  UserId=? ",
                        Long.toString(download.download.getIdentifier()),App.getCurrentUserId()).find(DownDataInfo.class);
                // With no stored record only the listener call happens and no files are touched;
                // deleteDirWihtFile is given the parent folder rather than the file.
                if (localrecord.size()>0){
                    DownDataInfo downloadRecords= localrecord.get(0);//如果有记录则删除;
                    downloadRecords.delete();
                    String trueDir=new File(downloadRecords.getLocalPath()).getParent();
                    File createDir = new File(trueDir);
                    if(createDir.exists()){
                        DownloadUtil.deleteDirWihtFile(createDir);
                    }
                }
            });
            holder.titleTextView.setText(uri.getLastPathSegment());
            holder.statusTextView.setText(getStatusString(status));
            final int progress = download.download.getProgress();
            int iTractProgress=progress;
            // A progress of -1 is drawn as 0 so the bar is not given -1.
            if (progress==-1){
                iTractProgress=0;
            }
            holder.progressBar.setProgress(iTractProgress);
            // With a known total the text is downloaded/total in MediaUtil.formatSize units with
            // an M suffix, blanked when the stored record is PAUSED or FAILED; a total of 0 or
            // less shows 0kb/0kb.
            if (download.download.getTotal() > 0L) {
                if (searchCurrentDtaToChange(download)==false){
                    holder.progressTextView.setText(MediaUtil.formatSize(download.download.getDownloaded())+"M/"+ MediaUtil.formatSize(download.download.getTotal())+"M");
                }else {
                    holder.progressTextView.setText("");
                }


            } else {
                holder.progressTextView.setText("0kb/0kb");
            }
            // A speed of 0, which is also DownloadData's default, leaves the speed text empty.
            if (download.downloadedBytesPerSecond == 0L) {
                holder.downloadedBytesPerSecondTextView.setText("");
            } else {
                holder.downloadedBytesPerSecondTextView.setText(Utils.getDownloadSpeedString(context, download.downloadedBytesPerSecond));
            }
            Bitmap bmp;
            // Each case picks the button icon and wires the matching listener call plus a stored
            // status write. ADDED sets no icon, so it shows whatever image the recycled view last
            // had; unlisted statuses get no handlers.
            switch (status) {
                // Binding a COMPLETED row itself sends onRemoveDownload and marks the record
                // complete, so both repeat on every rebind. The tap only shows the file path
                // toast, and only on API 23 or later.
                case COMPLETED: {
                    bmp = BitmapFactory.decodeResource(holder.itemView.getContext().getResources(), R.mipmap.bu_pause);
                    holder.actionButton.setImageBitmap(bmp);
                    actionListener.onRemoveDownload(download.download.getId());
                    upLocalDataIsCompele(download.download.getIdentifier());
                    holder.actionButton.setOnClickListener(view -> {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Toast.makeText(context, "Downloaded Path:" + download.download.getFile(), Toast.LENGTH_LONG).show();
                        }
                    });
                    break;
                }
                case FAILED: {
                    bmp = BitmapFactory.decodeResource(holder.itemView.getContext().getResources(), R.mipmap.bu_pause);
                    holder.actionButton.setImageBitmap(bmp);
                    // Retry and resume store Status.NONE, which searchCurrentDtaToChange does not
                    // count as paused or failed, so the progress text comes back on the next bind.
                    holder.actionButton.setOnClickListener(view -> {
                        System.out.println("link---1125"+download.download.getUrl());
                        actionListener.onRetryDownload(download.download.getId());
                        opertionWhichAction(download,Status.NONE.getValue());
                    });
                    holder.itemView.setOnClickListener(view -> {
                    actionListener.onRetryDownload(download.download.getId());
                        opertionWhichAction(download,Status.NONE.getValue());
                    });
                    break;
                }
                case PAUSED: {
                    bmp = BitmapFactory.decodeResource(holder.itemView.getContext().getResources(), R.mipmap.bu_play);
                    holder.actionButton.setImageBitmap(bmp);
                    holder.actionButton.setOnClickListener(view -> {
                    actionListener.onResumeDownload(download.download.getId());
                        opertionWhichAction(download,Status.NONE.getValue());
                    });
                    holder.itemView.setOnClickListener(view -> {
                    actionListener.onResumeDownload(download.download.getId());
                        opertionWhichAction(download,Status.NONE.getValue());
                    });
                    break;
                }
                // DOWNLOADING and QUEUED share one handler: pause through the listener and store
                // PAUSED, which then blanks the progress text and makes readItemsTyps repeat the
                // pause on rebind.
                case DOWNLOADING:
                case QUEUED: {
                  bmp = BitmapFactory.decodeResource(holder.itemView.getContext().getResources(), R.mipmap.bu_pause);
                  holder.actionButton.setImageBitmap(bmp);
                  holder.actionButton.setOnClickListener(view -> {

                        actionListener.onPauseDownload(download.download.getId());
                        opertionWhichAction(download,Status.PAUSED.getValue());
                    });
                  holder.itemView.setOnClickListener(view -> {

                  actionListener.onPauseDownload(download.download.getId());
                      opertionWhichAction(download,Status.PAUSED.getValue());
                  });
                    break;
                }
                case ADDED: {
                    holder.actionButton.setOnClickListener(view -> {
                        actionListener.onResumeDownload(download.download.getId());
                            opertionWhichAction(download,Status.NONE.getValue());
                    });
                    holder.itemView.setOnClickListener(view -> {
                        actionListener.onResumeDownload(download.download.getId());
                            opertionWhichAction(download,Status.NONE.getValue());
                    });
                    break;
                }
                default: {
                    break;
                }
            }
        }else if (viewHolder instanceof  TopViewHolder){
        topHolder= (TopViewHolder) viewHolder;
        topHolder.actionButton_top.setOnClickListener(null);
            topHolder.actionButton_top.setEnabled(true);
            // INVISIBLE keeps the tip's space in the layout for non-VIP users, so the header
            // height does not change.
            if (CommonUtil.isVip()){
                topHolder.showTips_top.setVisibility(View.VISIBLE);
            }else {
                topHolder.showTips_top.setVisibility(View.INVISIBLE);
            }
        topHolder.titleTextView_top.setText("正在下载");
            // The label comes from the LevelTypes preference, defaulting to 全部暂停, so the toggle
            // state outlasts rebinding.
            SharedPreferences pref = topHolder.itemView.getContext().getSharedPreferences("www.storage-app.example", Context.MODE_PRIVATE);
            String levelTypes=pref.getString("LevelTypes","全部暂停");
            topHolder.actionButton_top.setText(levelTypes);
            topHolder.actionButton_top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A list of size 1 holds only the header slot, so there is nothing to pause or
                    // start.
                    if (downloads.size()==1){
                        return;
                    }
                    // operationAll is called with the current label. commit() writes
                    // synchronously before the label changes.
                    if ("全部暂停".equals(topHolder.actionButton_top.getText().toString())){
                        pref.edit().putString("LevelTypes","全部开始").commit();
                        actionListener.operationAll("全部暂停");
                        topHolder.actionButton_top.setText("全部开始");

                        //更新数据库
                        List<DownDataInfo> localrecord = LitePal.where("isComplete = 0 and  UserId=? ",
                                App.getCurrentUserId()).find(DownDataInfo.class);
                        // Bulk updates touch every incomplete record of the current user
                        // (isComplete 0), not only entries in this list, and post no
                        // DownloadEvent.
                        if (localrecord.size()>0){
                            for (DownDataInfo downloadRecords:localrecord){
                                downloadRecords.setStatus(Status.PAUSED.getValue());
                                downloadRecords.save();
                            }

                        }

                    }else {
                        // Any label other than 全部暂停 counts as start-all: 全部暂停 is written back and
                        // incomplete records are reset to Status.NONE.
                        pref.edit().putString("LevelTypes","全部暂停").commit();
                        actionListener.operationAll("全部开始");
                        topHolder.actionButton_top.setText("全部暂停");
                        //更新数据库
                        List<DownDataInfo> localrecord = LitePal.where("isComplete = 0 and  UserId=?",
                                App.getCurrentUserId()).find(DownDataInfo.class);
                        if (localrecord.size()>0){
                            for (DownDataInfo downloadRecords:localrecord){
                                downloadRecords.setStatus(Status.NONE.getValue());
                                downloadRecords.save();
                            }

                        }
                    }
                }
            });
        }

    }

    /**
     * Finds an entry by Download id with a linear scan. A match gets the new Download and keeps
     * its eta and speed; otherwise a new entry with eta -1 and speed 0 is appended. Example: with
     * entries for ids [7, 12], adding id 12 rebinds index 1, and adding id 30 inserts at index 2.
     */
    public void addDownload(@NonNull Download download) {
        DownloadData update = null;
        int index = -1;
        for (int i = 0; i < downloads.size(); i++) {
            DownloadData d = downloads.get(i);
            if (d.id == download.getId()) {
                update = d;
                index = i;
                break;
            }

        }
        boolean contains = true;
        if (update == null) {
            update = new DownloadData();
            update.id = download.getId();
            contains = false;
        }
        update.download = download;
        if (contains && index != -1) {
            notifyItemChanged(index);
        } else {
            downloads.add(update);
            index = downloads.size() - 1;
            notifyItemInserted(index);
        }
    }

    @Override
    public int getItemCount() {
        return downloads.size();
    }
    /**
     * Applies a progress callback to the first entry with the same id; unknown ids are ignored.
     * COMPLETED marks the record complete and drops the entry, REMOVED and DELETED drop it without
     * touching the database, and any other status stores the new Download, eta and speed and
     * rebinds that position. Stopping after the match keeps the loop from reading indexes shifted
     * by a removal.
     */
    public void update(@NonNull Download download, long eta, long downloadedBytesPerSecond) {
        System.out.println("----------------------update--"+Integer.toString(downloads.size()));
        for (int i = 0; i < downloads.size(); i++) {
            final DownloadData downloadData = downloads.get(i);
            if (downloadData.id == download.getId()) {
                System.out.println("----------------------update--"+download.getStatus().toString());
                switch (download.getStatus()) {
                    case COMPLETED:
                        upLocalDataIsCompele(download.getIdentifier());
                        downloads.remove(i);
                        notifyItemRemoved(i);
                        break;
                    case REMOVED:
                    case DELETED:
                        downloads.remove(i);
                        notifyItemRemoved(i);
                        break;
                    default:
                        downloadData.download = download;
                        downloadData.eta = eta;
                        downloadData.downloadedBytesPerSecond = downloadedBytesPerSecond;
                        notifyItemChanged(i);
                        System.out.println("----------------------update--"+downloadData.download.getUrl()+"----"+Integer.toString(i)+"==="+Integer.toString(downloads.size()));
                        break;
                }
                break;
            }
        }
    }
    /**
     * Row views, looked up once per inflated layout and reused across binds.
     */
    public  class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleTextView;
         final TextView statusTextView;
        public final ProgressBar progressBar;
        public final ImageView actionButton;
        public  final ImageView deleteImg;
        public final TextView progressTextView;
         final TextView downloadedBytesPerSecondTextView;
        ViewHolder(View view) {
            super(view);

            titleTextView = view.findViewById(R.id.tv_title_down);
            statusTextView =  view.findViewById(R.id.tv_title_type);
            progressBar = view.findViewById(R.id.progressBar_down);
            actionButton = view.findViewById(R.id.Btn_types);
            deleteImg=view.findViewById(R.id.cancelIv);
            progressTextView =  view.findViewById(R.id.tv_title_type3);
            downloadedBytesPerSecondTextView =  view.findViewById(R.id.tv_title_bf);

        }
    }
    /**
     * Header views: the title, the bulk toggle button and the VIP tip.
     */
    public static class TopViewHolder extends RecyclerView.ViewHolder{
        public final TextView titleTextView_top;
        public final Button actionButton_top;
        public final TextView showTips_top;

         TopViewHolder(View view) {
            super(view);
            titleTextView_top = view.findViewById(R.id.tv_to_title);
            actionButton_top =  view.findViewById(R.id.btn_top_types);
            showTips_top =  view.findViewById(R.id.txvShow);

        }
    }
    /**
     * One list entry: the latest Download for an id plus the eta and speed from the last update
     * call, which stay at -1 and 0 until update sets them.
     */
    public static class DownloadData {
        @Nullable
        public Download download;
        public int id;
        long eta = -1;
        long downloadedBytesPerSecond = 0;

        /**
         * Equality and hash use only id, so two entries for the same download compare equal
         * whatever their Download, eta or speed.
         */
        @Override
        public int hashCode() {
            return id;
        }

        @Override
        public String toString() {
            return download == null ? "" : download.toString();
        }

        @Override
        public boolean equals(Object obj) {
            return obj == this || obj instanceof DownloadData && ((DownloadData) obj).id == id;
        }
    }


    /**
     * ADDED, DELETED and any other status not listed here read Unknown.
     */
    private String getStatusString(Status status) {
        switch (status) {
            case COMPLETED:
                return "Done";
            case DOWNLOADING:
                return "Downloading";
            case FAILED:
                return "Error";
            case PAUSED:
                return "Paused";
            case QUEUED:
                return "Waiting in Queue";
            case REMOVED:
                return "Removed";
            case NONE:
                return "Not Queued";
            default:
                return "Unknown";
        }

    }
    /**
     * Ordinals serve as view-type ints, 0 for the header and 1 for rows; getItemViewType and
     * onCreateViewHolder both compare ordinals, so the order here fixes those values.
     */
    public enum Item_Type_Top {
        /**
         * 定义item样式1
         */
        RECYCLEVIEW_ITEM_TYPE_1,
        /**
         * 定义item样式2
         */
        RECYCLEVIEW_ITEM_TYPE_2,
    }
}

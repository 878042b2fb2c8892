/*
 * Shows flash alerts in a RecyclerView, each row with a title, content, time, an optional picture
 * and a live countdown to the alert's deadline. Binding a row cancels any countdown left on a
 * reused holder and starts a new one. The new timer is kept both on the holder and in a map keyed
 * by the holder's hash code. cancelTimers walks that map to stop every running countdown.
 */
package com.veldavio.chain.module.study.adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavio.chain.R;
import com.veldavio.chain.base.view.ExpandableTextView;
import com.veldavio.chain.module.study.model.entity.AlertsResultFlash;
import com.veldavio.chain.util.TimeUtils;
import com.veldavio.common.widget.ImageCacheView;

import java.util.Collection;
import java.util.List;

public class AlertsAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AlertsResultFlash> alerts;
    /**
     * One timer per holder, keyed by holder.hashCode(); rebinding a holder replaces its own entry
     * instead of adding another.
     */
    private SparseArray<CountDownTimer> countDownTimers;

    public AlertsAdapter(Context context, List<AlertsResultFlash> alerts) {
        this.context = context;
        this.alerts = alerts;
        countDownTimers = new SparseArray<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the item root's layout attributes are not applied against
        // the RecyclerView.
        View itemView = View.inflate(context, R.layout.rv_item_alerts, null);
        return new AlertViewHolder(itemView);
    }

    public void cancelTimers(){
        if(countDownTimers != null){
            Log.e("TAG","size :  "+countDownTimers.size());
            // Only cancels; entries stay in the map, so calling this again just cancels the same
            // timers, and a later bind stores fresh timers under the same keys.
            int size = countDownTimers.size();
            for(int i=0;i<size;i++){
                CountDownTimer countDownTimer = countDownTimers.get(countDownTimers.keyAt(i));
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AlertsResultFlash flash = this.alerts.get(position);
        ((AlertViewHolder)holder).titleText.setText(flash.getTitle());
        ((AlertViewHolder)holder).contentText.setText(flash.getContent());
        ((AlertViewHolder)holder).timeText.setText(TimeUtils.formatTime(flash.getCreateTime(),"HH:mm:ss"));

        // A non-empty picture string shows and loads the image; otherwise the view is hidden so a
        // recycled row does not keep an earlier picture.
        if(flash.getPicture() != null&&!TextUtils.isEmpty(flash.getPicture())){
            ((AlertViewHolder)holder).pictureView.setVisibility(View.VISIBLE);
            ((AlertViewHolder)holder).pictureView.setImageSrc(flash.getPicture());
        }else {
            ((AlertViewHolder)holder).pictureView.setVisibility(View.GONE);
        }

        // 复用的 holder 先停掉上一条数据的倒计时
        if(((AlertViewHolder)holder).countDownTimer != null){
            ((AlertViewHolder)holder).countDownTimer.cancel();
        }

        // Remaining milliseconds until the parsed deadline; a countdown starts only when more than
        // 1 ms is left, so past deadlines start no new timer.
        long endTime = TimeUtils.parseTime(flash.getDeadline(),"yyyy-MM-dd HH:mm:ss");
        long currentTime = TimeUtils.currentTime();
        long timeOffset = endTime - currentTime;
        if(timeOffset > 1){
            // Ticks once a second, starting from the remaining time.
            CountDownTimer countDownTimer = new CountDownTimer(timeOffset,1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into fields; for example, 90061001 ms gives days
                    // 1, hours 1, minutes 1, seconds 1 and millis 1, shown as "1:1;1:1:1".
                    int days = (int) (millisUntilFinished / (1000 * 60 * 60 * 24));
                    int hours =(int) (millisUntilFinished % (1000*60*60*24)/(1000*60*60));
                    int minutes = (int) (millisUntilFinished % (1000*60*60)/(1000*60));
                    int second = (int) (millisUntilFinished % (1000*60)/(1000));
                    int msecond = (int) (millisUntilFinished % (1000)/(1));
                    ((AlertViewHolder)holder).elecMoneyText.setText(days+":"+hours+";"+minutes+":"+second+":"+msecond);
                }

                @Override
                public void onFinish() {

                }
            };
            ((AlertViewHolder)holder).countDownTimer = countDownTimer;
            countDownTimer.start();
            // The holder keeps the timer so its next bind can cancel it; the map keeps it for
            // cancelTimers.
            countDownTimers.put(holder.hashCode(),((AlertViewHolder) holder).countDownTimer);
        }
    }

    /**
     * Caches the row's views once per inflated item; countDownTimer holds the timer started by the
     * last bind of this holder.
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder{
        public TextView weekText;
        public TextView timeText;
        public TextView titleText;
        public ExpandableTextView contentText;
        public TextView shareText;
        public TextView elecMoneyText;
        public ImageCacheView pictureView;
        public CountDownTimer countDownTimer;

        public AlertViewHolder(View itemView) {
            super(itemView);

            weekText = itemView.findViewById(R.id.tv_week);
            timeText = itemView.findViewById(R.id.tv_time);
            titleText = itemView.findViewById(R.id.tv_title);
            contentText = itemView.findViewById(R.id.ctv_collapsed_tv);
            pictureView = itemView.findViewById(R.id.ivAlerts);
            shareText = itemView.findViewById(R.id.tvShare);
            elecMoneyText = itemView.findViewById(R.id.tv_elec_money);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the current list on each call, so it follows any list set through setAlerts.
        return alerts.size();
    }

    /**
     * Returns the live list, not a copy; changes to it show up on the next bind.
     */
    public Collection getAlerts() {
        return alerts;
    }

    /**
     * Replaces the list without notifying the RecyclerView of the change.
     */
    public void setAlerts(List<AlertsResultFlash> alerts) {
        this.alerts = alerts;
    }
}

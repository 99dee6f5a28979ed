/*
 * Shows push messages with a localized title and body, a local display time and a dot on unread
 * entries, and reports row taps to a listener. Title and body are picked the same way from
 * per-language translations, with the device locale first and English second. The push time is
 * read as UTC text and shown in the device time zone.
 */
package com.renrevia.renrevia.page.widget.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.renrevia.renrevia.R;
import com.renrevia.renrevia.bean.MessageData;
import com.renrevia.renrevia.util.RenreViaConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MessageListAdapter extends BaseRecyclerAdapter<MessageData> {

    private OnItemClickListener onItemClickListener;

    public MessageListAdapter(Context context, List<MessageData> data) {
        super(context, data, R.layout.item_message_list);
    }

    @Override
    protected void convert(BaseViewHolder holder, final MessageData item) {
        holder.setText(R.id.tv_title, parsePushTitle(item));
        holder.setText(R.id.tv_content, parsePushContent(item));
        holder.setText(R.id.tv_date, parsePushTime(item.getPushTime()));
        holder.setVisible(R.id.iv_new_hint, !item.isHasRead());

        holder.setOnClickListener(R.id.cl_parent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item);
                }
            }
        });

    }

    private String parsePushTime(String pushTime) {
        // Replacing T with a space turns the ISO-style timestamp into the pattern parsed below;
        // since parse reads from the start, text after the milliseconds is ignored.
        String time = pushTime.replaceAll("T", " ");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The stored time is read as UTC, while the display format below uses the device's default
        // time zone, so the shown time is local, to the minute.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        Date date;
        try {
            date = sdf.parse(time);
            if (date == null) {
                return time;
            }

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            return format.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing fails, for example because the millisecond part is missing, the text with T
        // replaced is shown unchanged.
        return time;
    }

    private String parsePushTitle(MessageData data) {
        if (data.getPushTitleTran() == null || data.getPushTitleTran().isEmpty()) {
            return data.getPushTitle();
        }

        String content = data.getPushTitle();
        String language = RenreViaConstants.judgeLocaleForNet();
        String target = "";

        // One pass over the translations: an English entry replaces the default, and an entry
        // matching the locale code from judgeLocaleForNet becomes the target, the last match
        // winning. With en "Hi" and de "Hallo", a de locale yields "Hallo" and a fr locale yields
        // "Hi".
        for (int i = 0; i < data.getPushTitleTran().size(); i++) {
            if ("en".equals(data.getPushTitleTran().get(i).getLanguageCode())) {
                content = data.getPushTitleTran().get(i).getLanguageValue();
            }
            if (language.equals(data.getPushTitleTran().get(i).getLanguageCode())) {
                target = data.getPushTitleTran().get(i).getLanguageValue();
            }
        }

        // An empty or absent locale match falls back to the English text, or to the untranslated
        // title when there is no English entry.
        return TextUtils.isEmpty(target) ? content : target;
    }

    private String parsePushContent(MessageData data) {
        if (data.getPushContentTran() == null || data.getPushContentTran().isEmpty()) {
            return data.getPushContent();
        }

        String content = data.getPushContent();
        String language = RenreViaConstants.judgeLocaleForNet();
        String target = "";

        // Same selection as for the title, applied to the body translations.
        for (int i = 0; i < data.getPushContentTran().size(); i++) {
            if ("en".equals(data.getPushContentTran().get(i).getLanguageCode())) {
                content = data.getPushContentTran().get(i).getLanguageValue();
            }
            if (language.equals(data.getPushContentTran().get(i).getLanguageCode())) {
                target = data.getPushContentTran().get(i).getLanguageValue();
            }
        }

        return TextUtils.isEmpty(target) ? content : target;
    }


    public interface OnItemClickListener {
        void onItemClick(MessageData item);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}

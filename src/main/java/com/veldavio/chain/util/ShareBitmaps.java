/*
 * Builds share images: two poster builders copy a background bitmap into a new ARGB_8888 bitmap of
 * the same size and paint onto it, and two capture methods turn a View into a bitmap. Both poster
 * builders encode a registration link with the signed-in user's invite code as a QR code and place
 * it near the bottom-left corner. To its right they stack a fixed hint line, an amount followed by
 * a resource suffix, and the caller's hint. They then wrap the title with StaticLayout about a
 * third of the way down, followed by either a subtitle or a scaled preview image. All methods are
 * static and keep no state, and each call returns a newly allocated bitmap.
 */
package com.veldavio.chain.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.veldavio.chain.R;
import com.veldavio.common.util.DensityUtil;

/**
 * 分享bitmap帮助类
 */

public class ShareBitmaps {
    /**
     * Tag for the two dimension logs written in createPosterWithImage.
     */
    private static final String LOG_TAG = ShareBitmaps.class.getSimpleName();

    /**
     * 创建邀请海报
     * @param background 底图
     * @param title 标题
     * @param subTitle 副标题
     * @param amount 金额
     * @param codeHint 二维码文案
     */
    public static Bitmap createInvitePoster(
            Context context,
            Bitmap background,
            String title,
            String subTitle,
            String amount,
            String codeHint) {
        // background must be non-null. Its pixel size fixes the poster size, so every offset below
        // is measured against these two values.
        int bitmapWidth = background.getWidth();
        int bitmapHeight = background.getHeight();
        // Drawing onto a fresh mutable copy leaves the caller's background untouched, and drawing
        // it unscaled at (0,0) fills the copy exactly.
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, 0, 0, null);
        // UserSession must hold a user with a detail, or this chain of getters fails before any
        // text is drawn.
        String url = String.format("http://invite.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode());
        // The QR code is requested at 90dp, but the width actually returned, read just below, is
        // what positions the text column.
        Bitmap markBitmap =
                QRCodeEncoder.syncEncodeQRCode(
                        url,
                        DensityUtil.dpToPx(context, 90));
        int markBitmapWidth = markBitmap.getWidth();
        int markBitmapHeight = markBitmap.getHeight();
        float leftCodeSpace = DensityUtil.dpToPx(context, 30);
        // The QR block's top edge sits 160dp above the bottom. On a background shorter than 160dp
        // this value goes negative and the code is drawn partly above the top edge.
        float topCodeSpace = bitmapHeight - DensityUtil.dpToPx(context, 160);
        canvas.drawBitmap(markBitmap, leftCodeSpace, topCodeSpace, null);

        // Each paint gets its text size before getTextBounds, so the measured rectangles match
        // what is drawn. codeHintRect's height and coinRect's width and height are what position
        // the lines beside the QR code.
        TextPaint titlePaint = new TextPaint();
        TextPaint subTitlePaint = new TextPaint();
        TextPaint codeHintPaint = new TextPaint();
        TextPaint coinPaint = new TextPaint();
        TextPaint coinSuffixPaint = new TextPaint();
        Rect titleRect = new Rect();
        Rect subTitleRect = new Rect();
        Rect codeHintRect = new Rect();
        Rect coinRect = new Rect();
        Rect coinSuffixRect = new Rect();
        titlePaint.setTextSize(DensityUtil.dpToPx(context, 25));
        titlePaint.setAntiAlias(true);
        // title, subTitle and amount must be non-null, because their length() is read here and in
        // the lines below.
        titlePaint.getTextBounds(title, 0, title.length(), titleRect);
        titlePaint.setColor(context.getResources().getColor(R.color.tab_unselect));

        subTitlePaint.setTextSize(DensityUtil.dpToPx(context, 18));
        subTitlePaint.setAntiAlias(true);
        subTitlePaint.getTextBounds(subTitle, 0, subTitle.length(), subTitleRect);
        subTitlePaint.setColor(context.getResources().getColor(R.color.color_z2));

        codeHintPaint.setTextSize(DensityUtil.dpToPx(context, 18));
        codeHintPaint.setAntiAlias(true);
        codeHintPaint.getTextBounds("长按二维码", 0, "长按二维码".length(), codeHintRect);
        codeHintPaint.setColor(context.getResources().getColor(R.color.color_z2));

        coinPaint.setTextSize(DensityUtil.dpToPx(context, 28));
        coinPaint.setAntiAlias(true);
        // coinRect.width() later places the suffix right after the amount, and coinRect.height()
        // spaces the codeHint line below it.
        coinPaint.getTextBounds(amount, 0, amount.length(), coinRect);

        coinSuffixPaint.setTextSize(DensityUtil.dpToPx(context, 28));
        coinSuffixPaint.setAntiAlias(true);
        coinSuffixPaint.getTextBounds(context.getString(R.string.dialog_show_coin_suffix), 0,
                context.getString(R.string.dialog_show_coin_suffix).length(), coinSuffixRect);
        coinSuffixPaint.setColor(context.getResources().getColor(R.color.color_z8));

        coinPaint.setColor(context.getResources().getColor(R.color.middle_red));
        // drawText takes a baseline, so each y is the baseline of a line. The fixed hint sits 20dp
        // below the QR top, in a column 20dp right of the code. Example: if the code comes back
        // 90dp wide, the column starts 30 + 90 + 20 = 140dp from the left.
        canvas.drawText("长按二维码", markBitmapWidth + leftCodeSpace + DensityUtil.dpToPx(context, 20),
                DensityUtil.dpToPx(context, 20) + topCodeSpace, codeHintPaint);
        // The amount baseline is 33dp below the QR top plus the hint's measured height, so the two
        // lines stay apart whatever the hint font's real height.
        canvas.drawText(amount, markBitmapWidth + leftCodeSpace + DensityUtil.dpToPx(context, 20),
                DensityUtil.dpToPx(context, 33) + topCodeSpace + codeHintRect.height(), coinPaint);
        // The suffix shares the amount's baseline and starts at the amount's measured width plus
        // 22dp. Against the amount's 20dp start, that leaves a 2dp gap.
        canvas.drawText(
                context.getString(R.string.dialog_show_coin_suffix),
                markBitmapWidth + leftCodeSpace + DensityUtil.dpToPx(context, 22) + coinRect.width(),
                DensityUtil.dpToPx(context, 33) + topCodeSpace + codeHintRect.height(), coinSuffixPaint);
        // The caller's hint goes one amount-height below the amount baseline. It reuses the hint
        // paint, so it matches the fixed hint line in size and color.
        canvas.drawText(codeHint,
                markBitmapWidth + leftCodeSpace + DensityUtil.dpToPx(context, 20),
                DensityUtil.dpToPx(context, 33)+ topCodeSpace + codeHintRect.height() + coinRect.height(),
                codeHintPaint);

        // Both layouts wrap at the background width minus 60dp. The final true adds the font's top
        // and bottom padding to the layout height.
        StaticLayout titleStaticLayout =
                new StaticLayout(
                        title, titlePaint, bitmapWidth - DensityUtil.dpToPx(context, 60),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        StaticLayout subTitleStaticLayout =
                new StaticLayout(
                        subTitle, subTitlePaint, bitmapWidth - DensityUtil.dpToPx(context, 60),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // A StaticLayout's getWidth() is the width it was built with, so the x shift works out to
        // (bitmapWidth - (bitmapWidth - 60dp)) / 2 = 30dp. The y uses integer division: a
        // 1200px-high background puts the title top at 400px minus 20dp.
        canvas.translate((bitmapWidth - titleStaticLayout.getWidth()) / 2,
                bitmapHeight / 3 - DensityUtil.dpToPx(context, 20));
        titleStaticLayout.draw(canvas);
        // Translations accumulate, so this moves down from the title's top by its full wrapped
        // height plus 10dp. The subtitle therefore starts just under the last title line, at the
        // same left edge.
        canvas.translate(0, titleStaticLayout.getHeight() + DensityUtil.dpToPx(context, 10));
        subTitleStaticLayout.draw(canvas);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * 创建包含预览图片的海报
     * @param background 底图
     * @param title 标题
     * @param logoUrl 预览图片
     * @param coin 金额
     * @param codeHint 二维码文案
     */
    public static Bitmap createPosterWithImage(
            Context context,
            Bitmap background,
            String title,
            String logoUrl,
            String coin,
            String codeHint) {
        int bitmapWidth = background.getWidth();
        int bitmapHeight = background.getHeight();
        Log.e(LOG_TAG, "bitmapWidth"+bitmapWidth+"-----bitmapHeight"+bitmapHeight);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawBitmap(background, 0, 0, null);
        // Same invite QR code and bottom-left placement as createInvitePoster, and it needs the
        // same signed-in user in UserSession.
        String url = String.format("http://invite.example/#/register?inviteCode=%s", UserSession.getInstance().getUser().getDetail().getInviteCode());
        Bitmap markBitmap =
                QRCodeEncoder.syncEncodeQRCode(
                        url,
                        DensityUtil.dpToPx(context, 90));
        int markBitmapWidth = markBitmap.getWidth();
        int markBitmapHeight = markBitmap.getHeight();
        Log.e(LOG_TAG, "markBitmapWidth"+markBitmapWidth+"-----markBitmapHeight"+markBitmapHeight);
        float leftCodeSpace = DensityUtil.dpToPx(context, 30);
        float topCodeSpace = bitmapHeight - DensityUtil.dpToPx(context, 160);
        canvas.drawBitmap(markBitmap, leftCodeSpace, topCodeSpace, null);

        TextPaint titlePaint = new TextPaint();
        TextPaint subTitlePaint = new TextPaint();
        TextPaint codeHintPaint = new TextPaint();
        TextPaint coinPaint = new TextPaint();
        TextPaint coinSuffixPaint = new TextPaint();
        Rect titleRect = new Rect();
        Rect subTitleRect = new Rect();
        Rect codeHintRect = new Rect();
        Rect coinRect = new Rect();
        Rect coinSuffixRect = new Rect();
        titlePaint.setTextSize(DensityUtil.dpToPx(context, 25));
        titlePaint.setAntiAlias(true);
        titlePaint.getTextBounds(title, 0, title.length(), titleRect);
        titlePaint.setColor(context.getResources().getColor(R.color.tab_unselect));

        subTitlePaint.setColor(context.getResources().getColor(R.color.color_z2));

        codeHintPaint.setTextSize(DensityUtil.dpToPx(context, 18));
        codeHintPaint.setAntiAlias(true);
        codeHintPaint.getTextBounds("长按二维码", 0, "长按二维码".length(), codeHintRect);
        codeHintPaint.setColor(context.getResources().getColor(R.color.color_z2));

        coinPaint.setTextSize(DensityUtil.dpToPx(context, 28));
        coinPaint.setAntiAlias(true);
        // coin must be non-null because its length() is measured. Its bounds place the suffix and
        // the codeHint line just as the amount's bounds do in createInvitePoster.
        coinPaint.getTextBounds(coin, 0, coin.length(), coinRect);

        coinSuffixPaint.setTextSize(DensityUtil.dpToPx(context, 28));
        coinSuffixPaint.setAntiAlias(true);
        coinSuffixPaint.getTextBounds(context.getString(R.string.dialog_show_coin_suffix), 0,
                context.getString(R.string.dialog_show_coin_suffix).length(), coinSuffixRect);
        coinSuffixPaint.setColor(context.getResources().getColor(R.color.color_z8));

        coinPaint.setColor(context.getResources().getColor(R.color.middle_red));
        canvas.drawText("长按二维码", markBitmapWidth + leftCodeSpace + DensityUtil.dpToPx(context, 20),
                DensityUtil.dpToPx(context, 20) + topCodeSpace, codeHintPaint);
        canvas.drawText(coin, markBitmapWidth + leftCodeSpace + DensityUtil.dpToPx(context, 20),
                DensityUtil.dpToPx(context, 33) + topCodeSpace + codeHintRect.height(), coinPaint);
        canvas.drawText(
                context.getString(R.string.dialog_show_coin_suffix),
                markBitmapWidth + leftCodeSpace + DensityUtil.dpToPx(context, 22) + coinRect.width(),
                DensityUtil.dpToPx(context, 33) + topCodeSpace + codeHintRect.height(), coinSuffixPaint);
        canvas.drawText(codeHint,
                markBitmapWidth + leftCodeSpace + DensityUtil.dpToPx(context, 20),
                DensityUtil.dpToPx(context, 33)+ topCodeSpace + codeHintRect.height() + coinRect.height(),
                codeHintPaint);

        // Only a title is wrapped here; the area below it holds the preview image instead of a
        // subtitle.
        StaticLayout titleStaticLayout =
                new StaticLayout(
                        title, titlePaint, bitmapWidth - DensityUtil.dpToPx(context, 60),
                        Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);

        // The left edge is set to 30dp directly, which is the same centered position as in
        // createInvitePoster because the layout is 60dp narrower than the background. The canvas
        // stays translated for the image drawn below.
        canvas.translate(DensityUtil.dpToPx(context, 30),
                bitmapHeight / 3 - DensityUtil.dpToPx(context, 20));
        titleStaticLayout.draw(canvas);

        //绘制图片预览
        Bitmap preview = BitmapDecoder.decodeBitmap(logoUrl);
        // getWidth() is called on the decoded preview, so decoding must yield a bitmap. Its width
        // and height then divide the target size.
        int width = preview.getWidth();
        int height = preview.getHeight();
        //设置想要的大小
        int newWidth = DensityUtil.dpToPx(context, 150);
        // Width and height are scaled independently to a 150dp square, so the aspect ratio is not
        // kept. Example: a 600x400 source with a 300px target scales by 0.5 and 0.75 and ends up
        // 300x300.
        int newHeight = DensityUtil.dpToPx(context, 150);
        //计算压缩的比率
        float scaleWidth = ((float)newWidth) / width;
        float scaleHeight = ((float)newHeight) / height;
        //获取想要缩放的matrix
        Matrix matrix = new Matrix();
        // postScale on a fresh identity matrix makes this a pure scale. createBitmap with filter
        // set to true smooths the resampling.
        matrix.postScale(scaleWidth,scaleHeight);
        //获取新的bitmap
        preview = Bitmap.createBitmap(preview,0,0,width,height,matrix,true);

        // Coordinates here are in the translated space, so subtracting 30dp cancels the earlier x
        // shift and the image ends up centered on the whole poster. (bitmapWidth - previewWidth) /
        // 2 uses integer division.
        float leftImageSpace = (bitmapWidth - preview.getWidth()) / 2 - DensityUtil.dpToPx(context, 30);
        int topImageSpace = DensityUtil.dpToPx(context, 20);
        // This y is also relative to the title's top, so the image sits 20dp below the last title
        // line.
        canvas.drawBitmap(preview, leftImageSpace, titleStaticLayout.getHeight() + topImageSpace, null);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return bitmap;
    }

    /**
     * Measures the view with UNSPECIFIED specs, so it reports its own desired size and ignores any
     * parent limits. It then lays the view out at the origin with that size and draws it into a
     * new ARGB_8888 bitmap. A view that measures to zero width or height makes Bitmap.createBitmap
     * throw.
     */
    public static Bitmap captureView(View view) {
        view.setDrawingCacheEnabled(true);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        int width = view.getMeasuredWidth(); //获取图片的宽
        int height = view.getMeasuredHeight();//获取图片的高
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // layout() uses the size just measured, so measure must run first; it also overwrites the
        // view's current position and size.
        view.layout(0, 0, width, height);
        view.draw(canvas);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * View to bitmap
     */
    public static Bitmap captureViewDrawing(View view) {
        view.setDrawingCacheEnabled(true);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        int width = view.getMeasuredWidth(); //获取图片的宽
        int height = view.getMeasuredHeight();//获取图片的高
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
}

/*
 * A full-screen image cropping overlay: a zoomable image view lies under a crop-border view, both
 * filling the layout, with OK and cancel buttons on top. OK crops the current frame, compresses it
 * to JPEG at no more than 50 KB, writes it to a time-stamped file in the files directory, and
 * uploads it with the session token on a background thread. Back on the UI thread it shows a
 * result toast, fires GameScript.AVATAR_CHANGED on success, and removes the overlay. Cancel only
 * removes the overlay. The context must be an AppActivity and the layout must sit inside a
 * ViewGroup.
 */
package org.cocos2dx.javascript.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rw.dodobox.a.GameScript;
import com.rw.dodobox.a.ToastUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.server.UploadServerUtil;

/**
 * 将ClipImageBorderView 和ClipZoomImageView 组合在一起 实现裁切功能
 */
public class ClipImageLayout extends RelativeLayout
{

	private Context mContext;
	private ClipImageBorderView mClipImageView;
	private ClipZoomImageView mZoomImageView;

	private int mHorizontalPadding = 300;
	/**
	 * Static, so every instance uploads with the token given to the most recently built one.
	 */
	private static String mToken;
	/**
	 * Width in pixels of the crop frame; it sets the side padding of both child views.
	 */
	private int mWidth = 500;

	public ClipImageLayout(Context context, String token, int screenWidth, int screenHeigh)
	{
		super(context);
		mContext = context;
		mToken = token;

		mZoomImageView = new ClipZoomImageView(context);
		mClipImageView = new ClipImageBorderView(context);

		LayoutParams lp = new LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The zoom view is added first so that the border view draws above it.
		this.addView(mZoomImageView, lp);
		this.addView(mClipImageView, lp);

		// 计算padding的px
		mZoomImageView.setHorizontalPadding((screenWidth - mWidth)/2);
		// The 500 px frame is centred by splitting the rest evenly: a 1080 px screen gives (1080 -
		// 500) / 2 = 290 on each side.
		mClipImageView.setHorizontalPadding((screenWidth - mWidth)/2);

		//确定按钮
		Button okBtn = new Button(getContext());
		okBtn.setBackgroundColor(Color.parseColor("#8A00FF"));
		okBtn.setText("确定");

		RelativeLayout.LayoutParams rll=new RelativeLayout.LayoutParams(200,100);
		// The 200 px button placed at screenWidth - 250 leaves a 50 px gap on the right, matching
		// the cancel button's 50 px gap on the left.
		rll.leftMargin = screenWidth - 250;
		rll.topMargin = 50;
		okBtn.setLayoutParams(rll);
		okBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap cropBitmap = ClipImageLayout.this.clip();
				compressImage(cropBitmap);
			}
		});
		this.addView(okBtn);

		//取消按钮
		Button cancelBtn = new Button(getContext());
		cancelBtn.setBackgroundColor(Color.parseColor("#8A00FF"));
		cancelBtn.setText("取消");

		RelativeLayout.LayoutParams cancelLP=new RelativeLayout.LayoutParams(200,100);
		cancelLP.leftMargin = 50;
		cancelLP.topMargin = 50;
		cancelBtn.setLayoutParams(cancelLP);
		cancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipImageLayout.this.closeView();
			}
		});
		this.addView(cancelBtn);

	}

	/**
	 * 对外公布设置边距的方法,边距为pading值
	 */
	public void setHorizontalPadding(int mHorizontalPadding)
	{
		this.mHorizontalPadding = mHorizontalPadding;
	}

	/**
	 * 裁切图片
	 */
	public Bitmap clip()
	{
		return mZoomImageView.clip();
	}

	public void setImageDrawable(Drawable drawable)
	{
		mZoomImageView.setImageDrawable(drawable);
	}

	public void setImageBitmap(Bitmap bitmap)
	{
		mZoomImageView.setImageBitmap(bitmap);
	}

	public void closeView()
	{
		// Children are removed first, then the layout detaches itself from its parent.
		this.removeAllViews();
		((ViewGroup) this.getParent()).removeView(this);
	}

	// 压缩图片大小
	public File compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;
		// Quality drops by 10 on each pass until the size is 50 KB or less. Integer division means
		// anything below 51200 bytes passes; for example, 51199 / 1024 = 49.
		while (baos.toByteArray().length / 1024 > 50) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		//这里开始上传
		SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		String filename = formater.format(date);
		// The name is the current time as yyyyMMddHHmmss plus ".jpg", so two crops in the same
		// second write to the same file.
		File imageOutFile = new File(mContext.getFilesDir(), filename+".jpg");
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(imageOutFile);
			try {
				fos.write(baos.toByteArray());
				fos.flush();
				fos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// The upload runs off the UI thread because it does network I/O. Its result is handed back
		// through runOnUiThread, which needs the context to be an AppActivity.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String,String> map = new HashMap<>();
					map.put("mh_session_token", mToken);
					String url ="https://upload-api.example/stu/appLogon/updateStudentInformation";
					final String result = UploadServerUtil.upLoadFilePost(url, map, imageOutFile);
					((AppActivity)getContext()).runOnUiThread(new Runnable() {
						public void run() {
							String tip = result != "false"?"设置成功！":"设置失败！";
							if(result!= "false")
							{
								GameScript.run(GameScript.AVATAR_CHANGED, (AppActivity) getContext());
							}
							ToastUtil.show(tip, Toast.LENGTH_SHORT);
							// The overlay closes after the upload whatever the outcome.
							ClipImageLayout.this.closeView();
						}
					});
					// The temporary JPEG is deleted once the upload call returns, which can happen
					// before the UI runnable runs. It is kept if the upload throws an IOException.
					if(imageOutFile.isFile() && imageOutFile.exists()){
						imageOutFile.delete(); //删除初始文件
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		// The file is returned at once, before the upload finishes, and the background thread may
		// delete it later.
		return imageOutFile;
	}
}

/*
 * Supplies recipe category data and recipe images, using local copies when they exist and the
 * database or the network when they do not. readFormulaTypeListCache fills formulaTypeList, which
 * getBigTypeChildren and getBigTypeFirstChilden then filter, so it must run first. The image
 * methods look for a file under Constant.RES_IMAGE_URL. When it is missing they fetch the same
 * name through DownLoadImage and save it there. Then they either report the file through
 * OnSaveFileListener or load it into a TextView's top compound drawable.
 */
package com.britelin.minicooker.util2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.britelin.minicooker.context.Constant;
import com.britelin.minicooker.context.DBHelper;
import com.britelin.minicooker.listener.OnDownLoadListener;
import com.britelin.minicooker.listener.OnSaveFileListener;
import com.britelin.minicooker.manager.FormulaTypeManager;
import com.britelin.minicooker.pojo.FormulaType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CacheRead {
	private List<FormulaType> formulaTypeList;
	/**
	 * Fixed top-level category names. getBigTypeFirstChilden filters on index 0, and
	 * getBigTypeList hands out this same array, so a caller writing into it changes that filter.
	 */
	private String bigTypeList[] = new String[] { "绿叶蔬菜", "其它蔬菜", "菌豆类", "畜肉类", "禽蛋类", "水产类", "主食类", "其它", "八大菜系","地方风味" };

	/**
	 * 从缓存读取菜谱分类信息
	 */
	public void readFormulaTypeListCache() {
		// readLine drops line breaks, so the file's lines are appended back to back and the JSON
		// parse below sees one continuous string.
		StringBuffer jsonString = new StringBuffer(1000);
		FileReader fileReader = null;
		BufferedReader bf = null;
		try {
			// 创建对象
			File file = new File(Constant.RES_FILES_URL + "formulaType.txt");
			// If the file is missing, the list comes from t_formula_type, which the sync fills.
			if (file.exists()) {
				fileReader = new FileReader(file);
				bf = new BufferedReader(fileReader);

				while (bf.ready()) {
					jsonString.append(bf.readLine());
				}
			} else {
				formulaTypeList = new FormulaTypeManager(DBHelper.getInstance(Constant.RIGHT_NOW_ACTIVITY)).findFormulaTypeAll();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {

			if (fileReader != null) {
				try {
					bf.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Expects an object whose "list" array holds category objects. fastjson maps each element
		// to a FormulaType, keeping array order.
		JSONObject json = JSON.parseObject(jsonString.toString());

		JSONArray jsonArray = json.getJSONArray("list");
		formulaTypeList = new ArrayList<FormulaType>(jsonArray.size());
		for (int i = 0; i < jsonArray.size(); i++)
			formulaTypeList.add(jsonArray.getObject(i, FormulaType.class));
	}

	/**
	 * Returns, in cache order, every category whose type equals bigType exactly; an unknown name
	 * gives an empty list. formulaTypeList must already be filled by readFormulaTypeListCache.
	 */
	public List<FormulaType> getBigTypeChildren(String bigType) {
		List<FormulaType> list = new ArrayList<FormulaType>();
		for (FormulaType formulaType : formulaTypeList)
			if (formulaType.getType().equals(bigType))
				list.add(formulaType);
		return list;
	}
	
	/**
	 * Same filter as getBigTypeChildren, fixed to bigTypeList[0].
	 */
	public List<FormulaType> getBigTypeFirstChilden() {
		List<FormulaType> list = new ArrayList<FormulaType>();
		
		String bigType=bigTypeList[0];
		for (FormulaType formulaType : formulaTypeList)
			if (formulaType.getType().equals(bigType))
				list.add(formulaType);
		return list;
	}
	

	/**
	 * 获取菜谱大类
	 * 
	 * @return
	 */
	public String[] getBigTypeList() {
		return bigTypeList;
	}
	
	/**
	 * 设置食谱图片
	 * 
	 * @param imageName
	 *            ： 图片名
	 * @param saveFileListener
	 *            : 文件保存成功回调事件
	 */
	public static void setFormulaPrimevalImage(final String imageName,
			OnSaveFileListener saveFileListener) {
		setFormulaPrimevalImage(imageName,saveFileListener,true);
	}

	/**
	 * 设置食谱图片
	 * 
	 * @param imageName
	 *            ： 图片名
	 * @param saveFileListener
	 *            : 文件保存成功回调事件
	 * @param readCache
	 *            : 是否从缓存里读取
	 */
	public static void setFormulaPrimevalImage(final String imageName,
			final OnSaveFileListener saveFileListener, boolean readCache) {
		final File imageFile = new File(Constant.RES_IMAGE_URL, imageName);

		// A cached file is reported at once on the calling thread, with null bytes and true.
		// readCache false forces a fresh download even when the file exists.
		if (imageFile.exists()&&readCache) {
			saveFileListener.fileListener(imageFile, null, true);
		} else {
			DownLoadImage.saveImage("http://images.example/imagesDir/" + imageName, new OnDownLoadListener() {
				@Override
				public void onBack(byte[] imageBtyes) {
					// Null or empty downloads return without calling the listener, so the caller
					// gets no callback in that case.
					if (imageBtyes == null || imageBtyes.length == 0)
						return;

					try {
						if (!imageFile.getParentFile().exists()) {
							// mkdir creates only the last directory level, so the grandparent of
							// imageFile must already exist.
							imageFile.getParentFile().mkdir();
						}
						// createNewFile returns false for an existing file, and the
						// FileOutputStream then truncates it, so a forced refresh overwrites the
						// old image.
						imageFile.createNewFile();
						FileOutputStream fileOutputStream = new FileOutputStream(
								imageFile);
						fileOutputStream.write(imageBtyes);
						fileOutputStream.close();
						// Reported only after a successful write, with the downloaded bytes and
						// false to mark a fresh download. An IOException skips the callback.
						saveFileListener.fileListener(imageFile, imageBtyes,
								false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	
	
	/**
	 * 设置食谱图片加上水印
	 * 
	 * @param imageName
	 *            ： 图片名
	 * @param saveFileListener
	 *            : 文件保存成功回调事件
	 */
	public static void setFormulaPrimevalImageAddTextWatermark(final String imageName,
			final OnSaveFileListener saveFileListener) {
		// There is no readCache switch here, so any existing file is returned as is. The watermark
		// is applied before saving, so a cached file already carries it.
		final File imageFile = new File(Constant.RES_IMAGE_URL, imageName);

		if (imageFile.exists()) {
			saveFileListener.fileListener(imageFile, null, true);
		} else {
			DownLoadImage.saveImage("http://images.example/imagesDir/" + imageName, (byte[] imageBtyes) -> {
					if (imageBtyes == null || imageBtyes.length == 0)
						return;

					// The watermark is added before the bytes are written, so the saved file and
					// the bytes passed to the listener both contain it.
					imageBtyes=ImageUtil.addTextWatermark(imageBtyes, "调味宝", 40,Color.WHITE, 20, 50);
					try {
						if (!imageFile.getParentFile().exists()) {
							imageFile.getParentFile().mkdir();
						}
						imageFile.createNewFile();
						FileOutputStream fileOutputStream = new FileOutputStream(
								imageFile);
						fileOutputStream.write(imageBtyes);
						fileOutputStream.close();
						fileOutputStream.flush();
						saveFileListener.fileListener(imageFile, imageBtyes,
								false);
					} catch (IOException e) {
						e.printStackTrace();
					}
				});
		}
	}
	
	
	/**
	 * 设置缩略图，图片名为：id_150x150.jpg
	 * 
	 * @param imageName
	 * @param saveFileListener
	 */
	public static void setFormulaShortImage(String imageName,
			OnSaveFileListener saveFileListener) {
		// Builds the thumbnail name from the base, so "abc" becomes "abc_150x150.jpg". It then
		// follows the cached-or-download path with readCache true.
		setFormulaPrimevalImage(imageName + "_150x150.jpg", saveFileListener);
	}

	/**
	 * 设置图片
	 * 
	 * @param activity
	 * @param textView
	 * @param bigTypeName
	 */
	public void setBigTypeImage(final Activity activity,
			final TextView textView, final String bigTypeName) {
		final File imageFile = new File(Constant.RES_IMAGE_URL, bigTypeName);

		if (!imageFile.exists()) {
			DownLoadImage.saveImage("http://images.example/imagesDir/" + bigTypeName, new OnDownLoadListener() {
				@Override
				public void onBack(byte[] imageBtyes) {
					if (imageBtyes == null || imageBtyes.length == 0) {
						Log.e("setFormulaPrimevalImage", bigTypeName
								+ "：找不到图片！");
						return;
					}

					try {
						if (!imageFile.getParentFile().exists()) {
							imageFile.getParentFile().mkdir();
						}
						imageFile.createNewFile();
						FileOutputStream fileOutputStream = new FileOutputStream(
								imageFile);
						fileOutputStream.write(imageBtyes);
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Reached even after an IOException; the loader's own catch absorbs a bad or
					// absent file. The view is updated through runOnUiThread because Android views
					// may only be touched on the UI thread.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setBigTypeImage(textView, imageFile);
						}
					});
				}
			});
		} else {
			// The cached path sets the drawable on the calling thread, so this method must be
			// called on the UI thread.
			setBigTypeImage(textView, imageFile);
		}
	}

	private void setBigTypeImage(TextView textView, File imageFile) {
		try {
			FileInputStream fileInputStream = new FileInputStream(imageFile);
			BitmapDrawable bmpDraw = new BitmapDrawable(fileInputStream);
			// The decoded bitmap is passed through DownLoadImage.createCircleImage and wrapped in
			// a new drawable before display.
			Bitmap bitmap = DownLoadImage.createCircleImage(bmpDraw
					.getBitmap());
			bmpDraw = new BitmapDrawable(bitmap);
			// setCompoundDrawables uses the drawable's bounds, so they must be set first. These
			// make it 120 pixels wide by 110 tall, starting 10 pixels down.
			bmpDraw.setBounds(0, 10, 120, 120);// 左、上、右、下边界
			textView.setCompoundDrawables(null, bmpDraw, null,
					null);

			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置图片
	 * 
	 * @param activity
	 * @param textView
	 * @param imageName
	 */
	public void setTextViewImage(final Activity activity,
			final TextView textView, final String imageName) {
		final File imageFile = new File(Constant.RES_IMAGE_URL, imageName);

		if (!imageFile.exists()) {
			DownLoadImage.saveImage("http://images.example/imagesDir/"
					+ imageName, new OnDownLoadListener() {
				@Override
				public void onBack(byte[] imageBtyes) {
					if (imageBtyes == null || imageBtyes.length == 0) {
						Log.e("setFormulaPrimevalImage", imageName
								+ "：找不到图片！");
						return;
					}

					try {
						if (!imageFile.getParentFile().exists()) {
							imageFile.getParentFile().mkdir();
						}
						imageFile.createNewFile();
						FileOutputStream fileOutputStream = new FileOutputStream(
								imageFile);
						fileOutputStream.write(imageBtyes);
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							setTextViewImage(textView, imageFile);
						}
					});
				}
			});
		} else {
			setTextViewImage(textView, imageFile);
		}
	}

	private void setTextViewImage(TextView textView, File imageFile) {
		try {
			FileInputStream fileInputStream = new FileInputStream(imageFile);
			BitmapDrawable bmpDraw = new BitmapDrawable(fileInputStream);
			// Shown as decoded, without reshaping, with the 150 by 150 bounds that
			// setCompoundDrawables needs, above the text.
			bmpDraw.setBounds(0, 0, 150, 150);// 左、上、右、下边界
			textView.setCompoundDrawables(null, bmpDraw, null,
					null);

			fileInputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

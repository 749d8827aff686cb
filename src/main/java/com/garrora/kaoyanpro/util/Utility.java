package com.garrora.kaoyanpro.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;

import com.daldaza.BaseApplication;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.app.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.regex.Pattern;

/**
 * 常用工具: 网络状态、桌面快捷方式、SD卡、文件删除、注册和资料的输入检查
 */
public class Utility {

	/** 用户名:只能由中文、字母、数字组成 **/
	private static final Pattern USER_NAME_PATTERN = Pattern.compile("^[A-Za-z0-9\u4e00-\u9fa5]+$");
	/** 只有字母和数字 **/
	private static final Pattern LETTER_DIGIT_PATTERN = Pattern.compile("^[A-Za-z0-9]+$");
	/** 只有中文(基本汉字 \u4e00-\u9fa5) **/
	private static final Pattern CHINESE_PATTERN = Pattern.compile("^[\u4e00-\u9fa5]+$");
	/** 邮箱:名称@域名.后缀,后缀至少两个字母 **/
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/** 大陆手机号:1开头的11位数字 **/
	private static final Pattern CELL_PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

	/** WriteStringToSD写入的目录(SD卡根目录下) **/
	private static final String LOG_DIR = "/muchong/log/";

	/** 记录已经添加过桌面快捷方式 **/
	private static final String SHORTCUT_PREFERENCES_NAME = "shortcut";
	private static final String HAS_SHORTCUT_KEY = "has_shortcut";
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * 用户名是否只含中文、字母、数字. Null or empty is false. RegisterFragment then checks the length:
	 * 3-15 for letters and digits only (checkString), 2-7 for Chinese only (checkChinese); a name
	 * mixing both has no length rule.
	 */
	public static boolean checkUserName(String userName) {
		return userName != null && USER_NAME_PATTERN.matcher(userName).matches();
	}

	/**
	 * 是否只含字母和数字(至少一个). Null or empty is false.
	 */
	public static boolean checkString(String str) {
		return str != null && LETTER_DIGIT_PATTERN.matcher(str).matches();
	}

	/**
	 * 是否只含中文(至少一个). Null or empty is false.
	 */
	public static boolean checkChinese(String str) {
		return str != null && CHINESE_PATTERN.matcher(str).matches();
	}

	/**
	 * 邮箱格式是否正确, e.g. "name.x@mail.example.com". No spaces are allowed anywhere, callers trim
	 * first.
	 */
	public static boolean checkEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * 是否为大陆手机号: 11 digits starting with 1, e.g. "13800138000". Spaces, "+86" or dashes make
	 * it false.
	 */
	public static boolean checkCellPhone(String cellPhone) {
		return cellPhone != null && CELL_PHONE_PATTERN.matcher(cellPhone).matches();
	}

	/**
	 * SD卡是否可用(已挂载且可写)
	 */
	public static boolean haveSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 删除文件或目录(包括目录中的全部内容). A missing or null file is ignored.
	 */
	public static void delete(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 把文字追加到SD卡上的记录文件(/muchong/log/fileName). Without an SD card, or if writing fails,
	 * nothing is written and nothing is thrown.
	 */
	public static void WriteStringToSD(String fileName, String content) {
		if (!haveSDCard()) {
			return;
		}
		Writer writer = null;
		try {
			File dir = new File(Environment.getExternalStorageDirectory() + LOG_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, fileName), true),
					"UTF-8");
			writer.write(content);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * dp转换为像素, rounded to the nearest pixel: 1dp is 3px at 480 dpi. The density comes from
	 * PicUtil's display metrics.
	 */
	public static int dp2px(int dp, Context context) {
		float density = new PicUtil(context).getScreenSizeInfo().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 网络是否可用(任何一个网络已连接)
	 */
	public boolean isNetWorkEnabled(Context context) {
		return ((BaseApplication) context.getApplicationContext()).isNetworkAvailable();
	}

	/**
	 * 当前网络类型: "wifi", "3G", or "2G" for any other mobile network (and for none).
	 */
	public String getWifiOr2gOr3G(Context context) {
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		if (app.isWIFI()) {
			return "wifi";
		}
		try {
			if (app.is3GNetwork()) {
				return "3G";
			}
		} catch (Exception e) {
			// Reading the mobile network type may be refused without the phone state permission.
			e.printStackTrace();
		}
		return "2G";
	}

	/**
	 * 获取本地图片的缩略图, centre-cropped to exactly width x height. The file is decoded already
	 * scaled down by a power of two where it can be, to save memory. Null if it can't be decoded.
	 */
	public Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		if (options.outWidth <= 0 || options.outHeight <= 0 || width <= 0 || height <= 0) {
			return null;
		}
		// The smaller of the two ratios, so the decoded image still covers the thumbnail.
		int be = Math.min(options.outWidth / width, options.outHeight / height);
		options.inSampleSize = be > 1 ? be : 1;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		if (bitmap == null) {
			return null;
		}
		return ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 是否已经添加过桌面快捷方式. The launcher can't be asked, so this is the flag addShortcut
	 * records.
	 */
	public boolean hasShortcut(Context context) {
		return context.getSharedPreferences(SHORTCUT_PREFERENCES_NAME, Context.MODE_PRIVATE)
				.getBoolean(HAS_SHORTCUT_KEY, false);
	}

	/**
	 * 添加桌面快捷方式: asks the launcher with the INSTALL_SHORTCUT broadcast for an icon named
	 * app_name that starts SplashActivity as the launcher does, and records it for hasShortcut.
	 * Launchers that ignore the broadcast (Android 8 and later) add nothing.
	 */
	public void addShortcut(Context context) {
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(context, SplashActivity.class);

		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// 不允许重复创建
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
		context.sendBroadcast(shortcut);

		SharedPreferences.Editor editor = context.getSharedPreferences(
				SHORTCUT_PREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(HAS_SHORTCUT_KEY, true);
		editor.commit();
	}
}

/*
 * Extracts a game's data packages from the app's assets to external storage and then hands a
 * bundled APK to the system installer. On create, the APK is copied out of assets and the views
 * are bound. If an earlier run finished, the installer is launched at once; otherwise a free-space
 * check starts a worker thread that runs the merge parts first and then the split parts. The
 * worker and the main thread share the progress, fileNO, assetNO and MORE fields and talk through
 * Handler message codes. Message 2 stores the finished flag and starts a countdown that ends in
 * the install intent.
 */
package com.sydera.unzip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sydera.unzip.utils.SharedPreferencesUtils;
import com.sydera.unzip.utils.ViewUtils;
import com.sydera.unzip.view.MyProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnzipActivity extends Activity implements View.OnClickListener {
	/**
	 * Compared in megabytes with the free space in decompression; with less free space the user
	 * sees a toast and the activity closes after 3 seconds.
	 */
	public static int SDSize = 229;							// 请填写解压所需要的空间大小(注意：设置过多时，可能会出现安装后无法正常更新的情况，建议以实际大小+10M较为合适)。
	public static String apkName = "aaa.apk";				// 把资源包中的主程序名称apkName，设置完毕后，将apk放到assets目录中。
	/**
	 * Parts are opened as FILE_NAME + assetNO, and assetNO starts at 1, so the first part is
	 * Sres1; the first name that cannot be opened ends the loop.
	 */
	public static String FILE_NAME = "Sres";				// 拆分包前缀，拆分包文件名称为：FILE_NAME1,FILE_NAME2,FILE_NAME3...........

	/**
	 * Cleared by the worker when opening or extracting a split part throws; it is static, so it
	 * outlives this instance.
	 */
	public static Boolean MORE = true;						// 判断是否存在下一个拆分包

	// 以下是文件合并程序使用，没有合并包，无需设置
	private String[] mergeFileName = new String[2];    		// 合并包名称前缀，合并包文件名称为：前缀0,前缀1,前缀2......
	/**
	 * Zero marks a fresh run: the worker raises it to 1 before the split loop, and afterwards it
	 * holds the number of the next part to open.
	 */
	public int assetNO = 0; 								// 文件独索引(注意：assetNO须为0)
	/**
	 * Raised on the main thread once for each message 4, that is, once per finished entry.
	 */
	public int fileNO = 1; 									// 解压的文件的索引
	private Boolean hasMoreMergeFile = true;				// 是否有下一个合并文件(注意：hasMoreMergeFile通常情况为true)
	/**
	 * Assigned only while part 0 of a prefix is read; later parts append to the same file.
	 */
	private File outFile = null; 							// 合并包解压出文件

	public static String SD_CARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	private ImageButton back_ib;
	private MyProgressBar progressBar;
	private TextView progressBar_tv, progressBar_inds_tv;
	private Button install;
	// 安装按钮倒计时
	private int time = 30;
	/**
	 * Written by the worker and read by the handler, so it can pass 100 between updates; the
	 * handler folds it back into range.
	 */
	private int progress = 0;

	/**
	 * Message codes: 1 closes the activity, 2 marks completion, 3 is a progress tick, 4 ends an
	 * entry, 5 is a countdown tick and 6 launches the installer.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// 退出程序
					finish();
					break;

				case 2:
					// 更新完成
					SharedPreferencesUtils.setBooleanData("isUnzip", true);
					progressBar_inds_tv.setText("资源包解压完毕，请安装游戏主程序！");
					install.setVisibility(View.VISIBLE);
					// 计时
					handler.sendEmptyMessage(5);
					break;

				case 3:
					// 更新解压进度
					while (progress > 100) {
						progress = progress - 100;
					}
					progressBar.setProgress(progress);
					progressBar_tv.setText(progress + "%");
					progressBar_inds_tv.setText("正在解压游戏数据包" + fileNO + "(请勿关闭程序)");
					break;

				case 4:
					// 单个文件解压完成
					while (progress > 100) {
						progress = progress - 100;
					}
					fileNO++;
					progressBar.setProgress(progress);
					progressBar_tv.setText(progress + "%");
					progressBar_inds_tv.setText("正在解压游戏数据包" + fileNO + "(请勿关闭程序)");
					break;

				case 5:
					// 安装按钮倒计时
					if (time > 0) {
						time = time - 1;
						install.setText("安装游戏主程序(" + time + ")");
						// Reposts itself each second; from 30 it counts down to 0 and then sends
						// 6.
						handler.sendEmptyMessageDelayed(5, 1000);
					} else {
						handler.sendEmptyMessage(6);
					}
					break;

				case 6:
					// 安装游戏
					handler.removeMessages(5);
					install.setText("安装游戏主程序");
					try {
						String type = "application/vnd.android.package-archive";
						// Must match the path that parseAssToSd wrote in initView.
						Uri path = Uri.fromFile(new File(SD_CARD_PATH + "/" + apkName));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(path, type);
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// 初始化sp文件
		SharedPreferencesUtils.initSharedPreferences(this);
		initView();
		//---------------------------------------------------------------------根据项目修改代码，开始---------------------------------------------------------------------
		if (SharedPreferencesUtils.getBooleanData("isUnzip")) {
			install.setText("安装游戏主程序");
			install.setVisibility(View.VISIBLE);
			handler.sendEmptyMessage(6);
		} else {
			// 初始化，解压文件
			try {
				decompression(this, SD_CARD_PATH);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		//---------------------------------------------------------------------根据项目修改代码，结束---------------------------------------------------------------------

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出后不再倒计时和安装
		handler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		//---------------------------------------------------------------------根据项目修改代码，开始---------------------------------------------------------------------
		// 把assets中的apk文件解析到sd卡中
		parseAssToSd(apkName, SD_CARD_PATH + "/" + apkName);
		//---------------------------------------------------------------------根据项目修改代码，结束---------------------------------------------------------------------
		back_ib = (ImageButton) ViewUtils.find(this, R.id.back_ib);
		progressBar = (MyProgressBar) ViewUtils.find(this, R.id.progressBar);
		progressBar_tv = (TextView) ViewUtils.find(this, R.id.progressBar_tv);
		progressBar_inds_tv = (TextView) ViewUtils.find(this, R.id.progressBar_inds_tv);
		install = (Button) ViewUtils.find(this, R.id.install);
		install.setOnClickListener(this);
		back_ib.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.back_ib:
				finish();
				break;

			case R.id.install:
				// 安装游戏主程序
				handler.sendEmptyMessage(6);
				break;

			default:
				break;
		}
	}

	private void decompression(final Context context, final String path) {
		long nowSize = getSDAvailableSizeLong();
		// Integer division: e.g. 240,000,000 free bytes gives 228 MB, which is below 229, so
		// message 1 closes the activity 3000 ms later.
		if (nowSize / 1024 / 1024 < SDSize) {
			Toast.makeText(context, "磁盘空间不足" + SDSize + "M,请先释放磁盘空间", Toast.LENGTH_LONG).show();
			handler.sendEmptyMessageDelayed(1, 3000);
		} else {
			// 启动线程进行解压
			new Thread() {
				public void run() {
					//---------------------------------------------------------------------文件合并解压程序-----开启合并解压时，此处必须放在杂文件解压上面。------开始---------------------------------------------------------------------
					boolean failed = false;
					if (assetNO == 0) {
						assetNO++;
						progress = 0;
						MORE = true;
					}
					for (int i = 0; i < mergeFileName.length; i++) {
						int j = 0;
						// Reset for every prefix so its part sequence is scanned until the first
						// missing index.
						hasMoreMergeFile = true;
						while (hasMoreMergeFile) {
							InputStream assetsIns = null;
							try {
								assetsIns = getAssets().open(mergeFileName[i] + j); // 打开assets中的文件
								ZipInputStream zis = new ZipInputStream(assetsIns);
								// 解压合并文件
								unZip_Merge(SD_CARD_PATH, zis, j);
								j++;
							} catch (Exception e) {
								hasMoreMergeFile = false;
								// assetsIns is still null only when open threw, which is the
								// normal end of the sequence.
								failed |= assetsIns != null; // 文件已打开：解压出错，不是没有下一个合并文件
							}
						}
					}
					//---------------------------------------------------------------------文件合并解压程序-----开启合并解压时，此处必须放在杂文件解压上面。------结束---------------------------------------------------------------------
					//---------------------------------------------------------------------文件拆分解压程序------------------------------------------------------------------start
					while (MORE) {
						InputStream assetsIns = null;
						try {
							// assetNO rises before extraction, so a part that fails is not retried
							// in this pass.
							assetsIns = context.getAssets().open(FILE_NAME+ assetNO); // 打开assets中的文件
							ZipInputStream zis = new ZipInputStream(assetsIns);
							assetNO++;
							progress = 0;
							unZip(path, zis); // 解压文件
							if (assetsIns != null) {
								try {
									assetsIns.close();
								} catch (IOException e) {
									e.printStackTrace();
									throw e;
								}
							}
						} catch (Exception e) {
							MORE = false;
							failed |= assetsIns != null; // 文件已打开：解压出错，不是没有下一个拆分包
							e.printStackTrace();
						}
					}
					//---------------------------------------------------------------------文件拆分解压程序------------------------------------------------------------------end
					// 解压出错时退出，不标记完成，下次启动重新解压
					handler.sendEmptyMessage(failed ? 1 : 2);
				};
			}.start();
		}
	}

	/**
	 * Free bytes are the block size times the available blocks, e.g. 4096 × 60,000 = 245,760,000
	 * bytes, which the caller reads as 234 MB.
	 */
	public static long getSDAvailableSizeLong() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return blockSize * availableBlocks;
	}

	/**
	 * Writes each non-directory entry to destUrl plus the entry name and replaces any existing
	 * file; directory entries are skipped, and parent folders are created on demand. bis reads
	 * through zis, which ends each read at the current entry's end.
	 */
	public void unZip(String destUrl, ZipInputStream zis) throws Exception {
		BufferedInputStream bis = new BufferedInputStream(zis);
		try {
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
				FileOutputStream fos = null;
				try {
					if (!entry.isDirectory()) {
						File file = new File(destUrl, entry.getName());
						if (file.exists()) {
							file.delete();
						} else if (!file.getParentFile().exists()) {
							file.getParentFile().mkdirs();
						}
						// 写出文件
						fos = new FileOutputStream(file);
						BufferedOutputStream bos = new BufferedOutputStream(fos);
						int BUFFER = 8 * 1024;
						byte data[] = new byte[BUFFER]; // 写出的缓冲区
						int count;
						// getSize returns -1 when the size is unknown, and then every read counts
						// as a tick.
						long everySize = entry.getSize();
						long nowSize = BUFFER;
						while ((count = bis.read(data)) != -1) {
							// Ticks about once per hundredth of the entry. E.g. a 1,638,400-byte
							// entry read in full 8 KB blocks: nowSize grows 8192, 16384, 24576,
							// and at 24576 the test 1,638,400 < 2,457,600 passes, so there is one
							// tick every third read.
							if (everySize < 100 * nowSize) {
								nowSize = BUFFER;
								progress = progress + 1;
								handler.sendEmptyMessage(3);
							} else {
								nowSize = nowSize + BUFFER;
							}
							bos.write(data, 0, count);
						}
						if (bos != null) {
							// Tells the handler the entry is complete; message 4 also moves the
							// status text to the next fileNO.
							progress = 100;
							handler.sendEmptyMessage(4);
							bos.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (fos != null) {
						fos.close();
					}
					// Rethrown so the worker's catch sees the opened stream and marks the run as
					// failed.
					throw e;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * i is the part index within one prefix. Part 0 names the output after its entry and deletes
	 * any old copy; later parts ignore their entry names and append to outFile.
	 */
	public void unZip_Merge(String destUrl, ZipInputStream zis, int i)
			throws Exception {
		BufferedInputStream bis = new BufferedInputStream(zis);
		try {
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
				FileOutputStream fos = null;
				try {
					if (!entry.isDirectory()) {
						if (i == 0) {
							outFile = new File(destUrl, entry.getName());
							if (outFile.exists()) {
								outFile.delete();
							}
						}
						if (!outFile.getParentFile().exists()) {
							outFile.getParentFile().mkdirs();
						}
						// 以追加方式写出文件
						fos = new FileOutputStream(outFile,true);
						int BUFFER = 8 * 1024;
						byte data[] = new byte[BUFFER]; // 写出的缓冲区
						int count;
						long everySize = entry.getSize();
						long nowSize = BUFFER;
						while ((count = bis.read(data)) != -1) {
							if (everySize < 100 * nowSize) {
								nowSize = BUFFER;
								progress = progress + 1;
								handler.sendEmptyMessage(3);
							} else {
								nowSize = nowSize + BUFFER;
							}
							fos.write(data, 0, count);
						}
						if (fos != null) {
							progress = 100;
							handler.sendEmptyMessage(4);
							fos.close();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (fos != null) {
						fos.close();
					}
					throw e;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
			if (zis != null) {
				try {
					zis.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
		}
	}

	/**
	 * 把assets中的文件复制到SD卡上
	 *
	 * @param assetPath assets中的文件名
	 * @param outPath 输出文件路径
	 */
	private void parseAssToSd(String assetPath, String outPath) {
		InputStream ins = null;
		FileOutputStream fos = null;

		try {
			// 打开assets中的文件
			ins = getResources().getAssets().open(assetPath);
			// 创建的文件名
			File file = new File(outPath);
			// If the file already exists this returns false, and the stream below truncates it
			// anyway.
			file.createNewFile();
			fos = new FileOutputStream(file);
			byte[] temp = new byte[1024];
			int i;
			// 通过输入输出流 进行读写
			while ((i = ins.read(temp)) > 0) {
				fos.write(temp, 0, i);
			}

		} catch (Exception e) {
			// A failed copy is only logged; onCreate continues and the installer is later pointed
			// at the same path.
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (ins != null) {
					ins.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

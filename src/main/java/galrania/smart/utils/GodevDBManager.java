/*
 * Keeps picture, first-picture and alarm-log records in step with JPEG and AVI files on external
 * storage, and fills counts and thumbnails into the camera beans held in the shared
 * SystemValue.devList. A single lazily built manager sets the static DataBaseHelper that every
 * method goes through, and closeDB closes it. Home-screen loading walks each camera's picture
 * rows, deletes rows whose files are gone, and decodes the first file still present. initBmpAndSum
 * does the same work on a background thread and reports progress through a Handler. Other methods
 * write bitmaps as JPEGs under fixed folders, group pictures by file-name prefix, and trim the
 * alarm log.
 */
package galrania.smart.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.os.Environment;
import android.os.Handler;

import galrania.smart.bean.AlarmLogBean;
import galrania.smart.bean.CameraParamsBean;
import galrania.smart.bean.MovieInfo;
import galrania.smart.system.DataBaseHelper;
import galrania.smart.system.SystemValue;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class GodevDBManager {
	private Context mContext;
	private static GodevDBManager instance=null;
	/**
	 * Static and set in the constructor, so every method shares the helper from the first context
	 * passed to getInstance.
	 */
	private static DataBaseHelper helper;
	private GodevDBManager(Context context){
		this.mContext=context;
		helper=DataBaseHelper.getInstance(context);
	}
	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static GodevDBManager getInstance(Context context) {
		if(instance==null){
			instance=new GodevDBManager(context);
		}
		return instance;
	}
	/**
	 * 初始化加载首页数据
	 */
	public void initBitmap(Context context) {
		// For each camera, sum starts at the row count and drops by one per row whose file is
		// missing, which also deletes that row; 10 rows with 2 missing files gives sum_pic 8. Only
		// the first existing file is decoded, with inSampleSize 5 so the decoder subsamples it
		// instead of loading it at full size.
		for (int i = 0; i < SystemValue.devList.size(); i++) {
			CameraParamsBean bean=SystemValue.devList.get(i);
		    String did=bean.getDid();
			Cursor cursor = helper.queryAllPicture(did);
			int sum = cursor.getCount();
			Bitmap bmp = null;
			boolean isFirst=true;
			while (cursor.moveToNext()) {
				String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
				File file = new File(filepath);
				if(file==null||!file.exists()){
					sum--;
					helper.deleteVideoOrPicture(did, filepath, "picture");
					continue;
				}
				if(isFirst){
					Options opts=new Options();
					opts.inSampleSize=5;
					bmp = BitmapFactory.decodeFile(filepath,opts);
					isFirst=false;
				}
			}
			if(cursor!=null){
				cursor.close();
			}
			bean.setBmp(bmp);
			bean.setSum_pic(sum);
		}
	}
	/**
	 * 获取所有视频列表
	 * @param playList
	 */
	public void getVideoFiles(List<MovieInfo> playList) {
		// 取得sdcard文件路径
		File SDpath = Environment.getExternalStorageDirectory();
		// The folder is created when absent so the listing below works on a real directory.
		File fDiv = new File(SDpath, "GBELL/video");
		if(!fDiv.exists()){
			fDiv.mkdirs();
		}
		getVideoFile(fDiv,playList);
		// Each camera's video count is the number of list entries whose camera name equals its
		// did. Entries already in playList are kept and counted as well.
		for (int i = 0; i < SystemValue.devList.size(); i++) {
			List<MovieInfo> viList=new ArrayList<MovieInfo>();
			for (int j = 0; j < playList.size(); j++) {
				if(SystemValue.devList.get(i).getDid().equals(playList.get(j).getCamerName())){
					viList.add(playList.get(j));
				}
			}
			SystemValue.devList.get(i).setSum(viList.size());
		}
	}
	/**
	 * listFiles is used only for its side effects. accept adds a MovieInfo for each .avi file and
	 * recurses into directories, but only into those whose name has no dot; a dotted name goes
	 * down the extension branch.
	 */
	private void getVideoFile(final File file, final List<MovieInfo> list) {// 递归搜索目录下的avi视频
		// 获取目录下所有文件
		file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File file) {
				boolean flag = false;
				String tmp = file.getName();
				int i = tmp.lastIndexOf(".");
				if (i != -1) {
					if(tmp.substring(i).equalsIgnoreCase(".avi")){
						flag=true;
						String name=file.getName();
						MovieInfo mInfo = new MovieInfo();
						//名字
						mInfo.setDisplayName(name);
						//路径
						mInfo.setPath(file.getAbsolutePath());
						//最后修改日期
						mInfo.setDate(new Date(file.lastModified()));
						//摄像机的名字
						mInfo.setCamerName(name.substring(0, Math.max(0, name.indexOf("!"))));
						//视频的名字
						String videoName=name.substring(name.indexOf("!")+1);
						mInfo.setVideoName(videoName);
						//视频的大小
						long size=file.length();
						mInfo.setSize(getSize(size));
						list.add(mInfo);
					}
				} else {
					if (file.isDirectory()) {//如果是文件夹的话
						getVideoFile(file, list);
					}
				}
				return flag;
			}
		});
	}
	/**
	 * Integer division truncates, so 1536 gives "1KB" and exactly 1024 gives "1024B". Anything
	 * above 1024^3 bytes is shown in whole "G".
	 */
	private static String getSize(long size) {
		if(size<=1024) return size+"B";
		if(size>1024&&size<=1024*1024) return (size/1024)+"KB";
		if(size>1024*1024&&size<=1024*1024*1024) return (size/(1024*1024))+"MB";
		if(size>0) return (size/(1024*1024*1024))+"G";
		return size+"B";
	}
	
	
	
	
	
	
	/**
	 * 获取警报消息的数据
	 * @param camName
	 * @return
	 */
	public List<AlarmLogBean> getAlarmData(String did,String camName) {
		// The first 30 rows in cursor order become beans, each tagged with camName. Rows after
		// that are deleted together with their visitor picture, and the loop stops after 3
		// deletions, so one call trims at most 3 entries.
		Cursor cursor=helper.queryAllAlarmLog(did);
		int sum=0;
		int count=0;
		List<AlarmLogBean> alarmLists=new ArrayList<AlarmLogBean>();
		if(cursor!=null){
			while (cursor.moveToNext()) {
			   count++;
			   if(count>30){
				   String createTime=cursor.getString(cursor.getColumnIndex("createtime"));
				   helper.delAlarmLog(did, createTime);
				   // Turns the time into the file name savePicToSDcard uses by replacing spaces,
				   // dashes and colons with underscores, so "a-b c:d" becomes "a_b_c_d".
				   createTime=createTime.replace(" ", "_").replace("-", "_").replace(":", "_");
				   File pic=new File(Environment.getExternalStorageDirectory()+"/GBELL/picVisitor/"+createTime+".jpg");
				   if(pic.exists()){
					   pic.delete();
				   }
				   sum++;
				   if(sum==3){
					   break;
				   }
			   }else{
				   String createTime=cursor.getString(cursor.getColumnIndex("createtime"));
				   int type=cursor.getInt(cursor.getColumnIndex("type"));
				   String user=cursor.getString(cursor.getColumnIndex("user"));
				   AlarmLogBean alarmLogBean=new AlarmLogBean();
				   alarmLogBean.setType(type);
				   alarmLogBean.setCreatetime(createTime);
				   alarmLogBean.setCamName(camName);
				   alarmLogBean.setUser(user);
				   alarmLists.add(alarmLogBean);
			   }
			}
			cursor.close();
		}
		return alarmLists;
	}
	
	/**
	 * 将图片保存到本地
	 * @param strDID
	 * @param bmp
	 */
	public void saveBmpToSDcard(String strDID, Bitmap bmp) {
		File fileSDCard = Environment.getExternalStorageDirectory();
		File fileDirPic = new File(fileSDCard, "GBELL/picid");
		File pic=new File(fileDirPic, strDID+".jpg");
		// The in-memory bean gets the new bitmap before the file is written, so it changes even if
		// the write fails.
		UpdataBitmp(strDID,bmp);
		if (!fileDirPic.exists()) fileDirPic.mkdirs();
		FileOutputStream fos = null;
		try {
			File file = new File(fileDirPic,strDID+".jpg");
			fos = new FileOutputStream(file);
		    if (bmp.compress(Bitmap.CompressFormat.JPEG,30, fos)) {
			fos.flush();
			fos.close();
			
			// The first-picture row is added only when none exists. The file path is fixed per
			// did, so overwriting the file keeps an existing row valid.
			Cursor cursor = helper.queryFirstpic(strDID);
			if (cursor.getCount() <= 0) {
				String filepath = file.getAbsolutePath();
				helper.addFirstpic(strDID, filepath);
			}
			if(cursor!=null){
				cursor.close();
			}
		   }
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void UpdataBitmp(String strdid,Bitmap bmp){
		for (int i = 0; i < SystemValue.devList.size(); i++) {
			// Sets the bitmap on every bean whose did matches. A null did matches none.
			if ((strdid != null) && (strdid.equals(SystemValue.devList.get(i).getDid()))){
				SystemValue.devList.get(i).setBmp(bmp);
			}
		}
	}
    
	
	/**
	 * 根据摄像机ID和截图时间查询该摄像机的图片
	 */
	public Cursor queryVideoOrPictureByDate(String strDID, String strDate,String type) {
		// The query always uses the fixed type "picture"; the type argument is not passed on.
		return helper.queryVideoOrPictureByDate(strDID, strDate, "picture");
		
	}
	public void createVideoOrPic(String strDID, String filepath, String type,String strDate) {
		helper.createVideoOrPic(strDID, filepath, type, strDate);
	}
	/**
	 * 查询摄像机所有图片，本地图片
	 * @param strDID
	 * @return
	 */
	public Cursor queryAllPicture(String strDID){
		return helper.queryAllPicture(strDID);
	}
	/**
	 * 根据摄像机ID查找第一照片
	 * @param strDID
	 * @return
	 */
	public Bitmap getFirstPic(String strDID) {
		// Reads the path from the first row and decodes it at full size. The result is null when
		// no row exists, and also when BitmapFactory cannot decode the file.
		Cursor cursor = helper.queryFirstpic(strDID);
		String filepath = null;
		if (cursor.getCount() > 0) {
			cursor.moveToNext();
			filepath = cursor.getString(cursor.getColumnIndex("filepath"));
		}
		if(cursor!=null){
			cursor.close();
		}
		if (filepath != null) {
			return BitmapFactory.decodeFile(filepath);
		} else {
			return null;
		}
	
	}
	/**
	 * 将警报消息记录到数据库中
	 * @param did
	 * @param model
	 * @param create_time
	 * @param uuid
	 * @param user
	 */
	public void insertAlarmLogToDB(String did,int model,String create_time,String uuid,String user){
		helper.insertAlarmLogToDB(did, model, create_time, uuid, user);
	} 
	/**
	 * 更新日志表
	 * @param remid
	 * @param username
	 * @return
	 */
	public boolean updateLogs(String remid,String username){
		return helper.updateLogs(remid, username);
	}
	
	/**
	 * 抓拍管理界面
	 * @param strDID
	 * @param groupList
	 * @param childMap
	 */
	public void queryAllPics(String strDID, List<String> groupList,Map<String, ArrayList<String>> childMap) {
		// Both outputs are cleared first. Rows whose file is missing are deleted and skipped, and
		// the rest are grouped under the first 10 characters of the file name, so names need at
		// least 10 characters.
		groupList.clear();
		childMap.clear();
		int k=0;
		Cursor cursor = helper.queryAllPicture(strDID);
		while (cursor.moveToNext()) {
			k++;
			String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
			try {
				File file = new File(filepath);
				if(file==null||!file.exists()){
					helper.deleteVideoOrPicture(strDID, filepath, "picture");
					continue;
				}
			} catch (Exception e) {
			}
			//取文件名中日期的前10位
			String strTemp=filepath.substring(filepath.lastIndexOf("/")+1);
			String mon=strTemp.substring(0,10);
			if (!groupList.contains(mon)) {
				groupList.add(mon);
				ArrayList<String> childList = new ArrayList<String>();
				childList.add(filepath);
				childMap.put(mon, childList);
			} else {
				ArrayList<String> childList = childMap.get(mon);
				childList.add(filepath);
			}
		}
		//按时间降序排列
		Collections.sort(groupList, new Comparator<String>() {
			@Override
			public int compare(String mon0, String mon1) {
				return mon1.compareTo(mon0);
			}
		});
		if(cursor!=null){
			cursor.close();
		}
	}
	/**
	 * 将bitmap保存到SD卡
	 * @param strDID
	 * @param bmp
	 */
	public void saveBitmapToSDcard(String strDID, Bitmap bmp) {
		// Unlike saveBmpToSDcard, this writes under "ipcamera/picid" at quality 80 and leaves the
		// in-memory bean unchanged. The first-picture row is added only if none exists.
		File fileSDCard = Environment.getExternalStorageDirectory();
		File fileDirPic = new File(fileSDCard, "/ipcamera/picid");
		if (!fileDirPic.exists()) fileDirPic.mkdirs();
		FileOutputStream fos = null;
		try {
			File file = new File(fileDirPic, strDID + ".jpg");
			fos = new FileOutputStream(file);
			if (bmp.compress(Bitmap.CompressFormat.JPEG, 80, fos)) {
				fos.flush();
				Cursor cursor = helper.queryFirstpic(strDID);
				if (cursor.getCount() <= 0) {
					String filepath = file.getAbsolutePath();
					helper.addFirstpic(strDID, filepath);
				}
				cursor.close();
				fos.close();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 将访客推送的图片保存到本地
	 * @param pushTime
	 * @param bmp
	 */
	public synchronized void savePicToSDcard(String pushTime, Bitmap bmp) {
		
			// Synchronized on the manager, so concurrent pushes run one at a time. The file name
			// comes from pushTime in the same way getAlarmData builds the path it deletes. No
			// database row is written.
			File fileSDCard = Environment.getExternalStorageDirectory();
			File fileDirPic = new File(fileSDCard, "GBELL/picVisitor");
			if (!fileDirPic.exists()) fileDirPic.mkdirs();
			
			FileOutputStream fos = null;
	    	try {
	 		    String picname=pushTime.replace(" ", "_").replace("-", "_").replace(":", "_");
				File file = new File(fileDirPic, picname+".jpg");
				fos = new FileOutputStream(file);
				if (bmp.compress(Bitmap.CompressFormat.JPEG, 60, fos)) {
					fos.flush();
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
			    if (fos != null) {
					try{
						fos.close();
					}catch(IOException e){
						e.printStackTrace();
					}
			}
			}
	}
	
	/**
	 * 初始化加载首页数据
	 */
	public void initBmpAndSum(final Handler mHandler) {
		// Repeats initBitmap's per-camera work on a new thread after a 500 ms pause. It sends
		// message 1 after each camera and message 2 once all are done, and the Handler delivers
		// both on its own looper.
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < SystemValue.devList.size(); i++) {
					CameraParamsBean bean=SystemValue.devList.get(i);
					String did=bean.getDid();
					Cursor cursor = helper.queryAllPicture(did);
					int sum = cursor.getCount();
					Bitmap bmp = null;
					boolean isFirst=true;
					while (cursor.moveToNext()) {
						String filepath = cursor.getString(cursor.getColumnIndex("filepath"));
						File file = new File(filepath);
						if(file==null||!file.exists()){
							sum--;
							helper.deleteVideoOrPicture(did, filepath, "picture");
							continue;
						}
						if(isFirst){
							Options opts=new Options();
							opts.inSampleSize=5;
							bmp = BitmapFactory.decodeFile(filepath,opts);
							isFirst=false;
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					bean.setBmp(bmp);
					bean.setSum_pic(sum);
					mHandler.sendEmptyMessage(1);
				}
				mHandler.sendEmptyMessage(2);
			}
		}.start();
	}
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// Closes the shared static helper if one was ever created.
		if(helper!=null){
			helper.close();
		}
	}
}

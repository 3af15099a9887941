/*
 * Static helpers for file-system and network work on external storage: recursive delete, create
 * and move of folders, in-place text replacement, sorted listing, MIME lookup, and downloads that
 * stream a URL or a string into a storage folder. Download methods report their outcome through
 * the returned string, which is either the saved name or a message, and do not throw.
 * unzipDownloadFile chains deleteDir, makeDir, an unzip helper and getFileList, while
 * makeResDownFolder relies on rename to move legacy folders. DoProgressFileUpload is an AsyncTask
 * that posts a file as multipart form data while updating a progress dialog, then sends a second
 * form post describing the upload when the server answers OK.
 */
package com.lorralio.imba.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class FileUtils {

    /**
     * 디렉토리를 삭제한다. 디렉토리내 모든 파일 및 디렉토리를 재귀적으로 삭제한다.
     */
    public static void deleteDir(String path) {
        File file = new File(path);
        deleteDir(file);
    }
    /**
     * 디렉토리를 삭제한다. 디렉토리내 모든 파일 및 디렉토리를 재귀적으로 삭제한다.
     */
    public static void deleteDir(File file) {
        // A missing path is ignored. Children are removed depth-first so that each directory is
        // already empty when its own delete runs.
        if (!file.exists()) {
            return;
        }
        File[] list = file.listFiles();
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                deleteDir(list[i]);
            } else {
                // Delete results are not checked, so a file that cannot be removed keeps its
                // parent folders in place without any error being reported.
                list[i].delete();
            }
        }
        // Runs last because File.delete removes a directory only when it is empty.
        file.delete();
    }

    /**
     * 디렉토리를 생성한다.
     */
    public static void makeDir(String path) {
        File file = new File(path);
        makeDir(file);
    }
    /**
     * 디렉토리를 생성한다.
     */
    public static void makeDir(File file) {
        // mkdirs also creates missing parents. An existing path, even a plain file, is left as it
        // is, and a failed creation is not reported.
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * 파일내의 문자열을 변경한다.
     * @param file : 원본파일
     * @param strOld : 변경대상 문자열
     * @param strNew : 변경할 문자열
     */
    public static void changeStr(File file, String strOld, String strNew) throws Exception {
        FileReader filereader = new FileReader(file);
        // The char buffer is sized from the byte length and filled by a single read. Decoding here
        // and writing below both use the platform default charset.
        char[] cbuff = new char[(int)file.length()];
        int len = filereader.read(cbuff);
        filereader.close();

        String strTemp = null;
        // Math.max turns a -1 end-of-stream result into an empty string.
        strTemp = new String(cbuff, 0, Math.max(len, 0));
        // replaceAll treats strOld as a regular expression and strNew as a replacement pattern, so
        // characters such as '.', '(' or '$' need escaping; e.g. strOld "a.c" also matches "abc".
        strTemp = strTemp.replaceAll(strOld, strNew);

        FileWriter filewriter = null;
        // Opening the FileWriter truncates the file, which is why the content was fully read and
        // the reader closed first.
        filewriter = new FileWriter(file);

        PrintWriter printwriter = new PrintWriter(filewriter);
        printwriter.print(strTemp);

        printwriter.close();
        filewriter.close();
    }

    /**
     * 지정된 경로의 디렉토리내의 모든 파일명을 List<String> 형태로 리턴한다.
     * @param file   : 경로
     */
    public static List<String> getFileList(File file) {
        return getFileList(file, null);
    }
    /**
     * 지정된 경로의 디렉토리내의 모든 파일명을 List<String> 형태로 리턴한다.
     * @param file   : 경로
     * @param ext : 확장자
     */
    public static List<String> getFileList(File file, String ext) {
        // Returns names only, not paths, of the direct children, files and folders alike. A
        // missing directory yields an empty list. With ext, each name is lowercased before its
        // last dot segment is compared, so ext must be lowercase: "jpg" matches "A.JPG" but "JPG"
        // matches nothing.
        List<String> fileList = new ArrayList<String>();
        if(file.exists()) {
        	File[] files = file.listFiles();
        	for(File f : files) {
        		if (ext != null) {
	                if (ext.equals(getFileExt(f.getName().toLowerCase()))) {
	                	fileList.add(f.getName());
	                }
	            } else {
	                fileList.add(f.getName());
	            }
        	}
        	// Sorted with a Collator for the default locale, so Korean and other non-ASCII names
        	// follow that locale's order rather than char codes. A comparison that throws counts
        	// as equal.
        	Collections.sort(fileList, new Comparator<String>() {
        		Collator collator = Collator.getInstance();
				@Override
				public int compare(String lhs, String rhs) {
					int result = 0;
					try {
						result = collator.compare(lhs, rhs);
					} catch(Exception e) {
						e.printStackTrace();
					}
					return result;
				}
        	});
        }
        return fileList;
    }

    /**
     * 다운로드 폴더를 생성한다.
     */
    public static boolean makeResDownFolder() {
    	// -------------------------------------------------------------------- 이전 경로( /Lorralio/mp4 )가 있다면 신규 경로로 변경함.
    	File newRootFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Android/data/com.lorralio.imba/files");
    	// True when the new root already exists or was just created. A failed move below turns it
    	// false, but the remaining moves are still attempted.
    	boolean result = newRootFile.exists() || newRootFile.mkdirs();

    	// Each of the three legacy folders that exists is moved into the same new root through
    	// rename, so their contents end up merged there.
    	File oldDownFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Lorralio/mp4");
    	if(oldDownFile.exists()){
    		if(!rename(oldDownFile, newRootFile))	result = false;
    	}

    	File oldDownFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Lorralio/ResDownFolder");
        if(oldDownFolder.exists()){
        	if(!rename(oldDownFolder, newRootFile))	result = false;
        }

        oldDownFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Lorralio/.ResDownFolder");
        if(oldDownFolder.exists()){
        	Log.e("FileUtils ", "/Lorralio/.ResDownFolder is Exists ");
        	if(!rename(oldDownFolder, newRootFile))	result = false;
        }
        // -------------------------------------------------------------------- 이전 경로( /Lorralio/mp4 )가 있다면 신규 경로로 변경함.

    	return result;
    }

    /**
     * Downloads the URL in par_file into downPath, or into the base app folder on external storage
     * when downPath is null, naming the file after the URL's last path segment. The base folder
     * and its .nomedia file are always set up first, even when downPath points elsewhere. An empty
     * par_file skips the download and returns an empty string.
     */
    public static String fileDownload(String par_file, String downPath) {
    	String result = "";
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	File file = new File(path, "Lorralio");
    	if (!file.exists() && !file.mkdir()) {
    	    return "파일을 저장할 폴더를 생성할 수 없습니다.\n" + file.getPath();
    	} else {
    		writeNoMediaFile(file.getPath());
    	}

    	File dir;
    	if (downPath != null) {
	    	dir = new File(downPath);
	    } else {
	    	dir = new File(
	    			Environment.getExternalStorageDirectory().getAbsolutePath()+
					"/Lorralio"
					);
	    }

	    // mkdir creates only the last path level, so a downPath whose parent is missing returns
	    // the error message.
	    if (!dir.exists() && !dir.mkdir()) {
	    	return "파일을 저장할 폴더를 생성할 수 없습니다.\n" + dir;
	    }
	    if (downPath == null) {
	    	downPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Lorralio";
	    }
	    if (par_file.length() > 0) {
	    	// 다운로드 파일명 확인
	    	String [] fileNameArry = par_file.split("/");
	    	// The last '/' segment is taken as the file name; e.g. ".../docs/my file.pdf" gives
	    	// "my file.pdf".
	    	String fileName = fileNameArry[fileNameArry.length-1];

	    	String file_name_e = "";
	    	String file_name_d = "";

	    	try {
				// The name is percent-encoded as EUC-KR, and '+' (URLEncoder's form of a space)
				// becomes %20, so "my file.pdf" turns into "my%20file.pdf" and Korean characters
				// become their EUC-KR byte escapes.
				file_name_e = URLEncoder.encode(fileName, "EUC_KR");
				file_name_e = file_name_e.replace("+", "%20");
				file_name_d = new String(fileName.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

	    	// 저장경로
	    	String down_path = downPath+"/"+file_name_d;

	    	// 파일 주소
	    	par_file = par_file.substring(0, par_file.lastIndexOf(fileName));
	    	par_file += file_name_e;

	    	URL imgurl = null;
	        URLConnection conn = null;

	        InputStream is = null;
	        FileOutputStream fos = null;

	        byte[] TmpPool = new byte[100];

	        // 정상 완료 시 파일명을 돌려주고, 다운로드 또는 스트림 닫기에 실패한 경우 실패 메시지.
	        result = fileName;
	        try {
	            imgurl = new URL(par_file);

	            // This connection only supplies nSize; the bytes are read from a second stream
	            // opened by openStream.
	            conn = imgurl.openConnection();
	            conn.connect();

	            int nSize = conn.getContentLength();

	            // The file is saved under the raw, unencoded name directly inside downPath.
	            dir = new File(downPath, fileName);
	            is = imgurl.openStream();
	            fos = new FileOutputStream(dir);   // 파일 카피
				int read;
				// Copies in 100-byte chunks, flushing after each write.
				while ((read = is.read(TmpPool)) != -1) {
					fos.write(TmpPool, 0, read);
					fos.flush();
				}
	            String message = "저장 위치 : " + down_path + "\n파일저장 완료";
	        } catch (MalformedURLException e) {
	        	result = "파일 다운로드가 실패하였습니다.";
	        } catch (IOException e) {
	        	result = "파일 다운로드가 실패하였습니다.";
	        } finally {
	        	// Both streams are closed on every path; a close failure replaces a success result
	        	// with the failure message.
	        	try {
	        		if(is != null){
	        			is.close();
	        		}

					if(fos != null){
						fos.close();
					}
	        	} catch (IOException e) {
	        		result = "파일 다운로드가 실패하였습니다.";
	        	}
	        }
	    }
		return result;
    }

    /**
     * Works like fileDownload but saves into a fixed folder on external storage under the caller's
     * file_name rather than the URL's last segment. Returns file_name on success or a message
     * starting with "[Error]"; here an empty par_file is an error.
     */
    public static String fileDownloadWeb(String file_name, String par_file) {
		String result = file_name;
    	String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    	path += "/IMBA/";
    	File file = new File(path);
    	// Only one folder level is created, so the storage root must already exist.
    	if (!file.exists() && !file.mkdir()) {
    	    return "[Error] 파일을 저장할 폴더를 생성할 수 없습니다.\n" + file.getPath();
    	}

	    if (par_file.length() > 0) {
	    	// 다운로드 파일명 확인
	    	String [] fileNameArry = par_file.split("/");
	    	String fileName = fileNameArry[fileNameArry.length-1];

	    	String file_name_e = "";

	    	try {
				file_name_e = URLEncoder.encode(fileName, "EUC_KR");
				file_name_e = file_name_e.replace("+", "%20");
				new String(fileName.getBytes(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

	    	// 파일 주소
	    	par_file = par_file.substring(0, par_file.lastIndexOf(fileName));
	    	par_file += file_name_e;

	        InputStream is = null;
	        FileOutputStream fos = null;

	        byte[] TmpPool = new byte[100];

	        // The target must resolve inside the save folder: a file_name such as "../x.pdf"
	        // canonicalizes outside it and is rejected before any network access.
	        File target = new File(path, file_name);
	        if (!isInsideDir(new File(path), target)) {
	        	return "[Error] 잘못된 파일 경로입니다.";
	        }

	        try {
                is = new URL(par_file).openStream();
	            file = target;
				fos = new FileOutputStream(file);   // 파일 카피
				int read;
				while ((read = is.read(TmpPool)) != -1) {
					fos.write(TmpPool, 0, read);
					fos.flush();
				}
	        } catch (MalformedURLException e) {
	        	result = "[Error] 파일 다운로드가 실패하였습니다.";
	        } catch (IOException e) {
	        	result = "[Error] 파일 다운로드가 실패하였습니다.";
	        } finally {
	        	try {
	        		if(is != null){ is.close(); }
					if(fos != null){ fos.close(); }
	        	} catch (IOException e) {
	        		result = "[Error] 파일 다운로드가 실패하였습니다.";
	        	}
	        }
	    } else {
  		  result = "[Error] 잘못된 파일 경로입니다.";
  	  	}
		return result;
    }

	public static List<String> unzipDownloadFile(String sub_down_path, String sub_unzip_path) {
		// Keeps the downloaded archive on disk.
		return unzipDownloadFile(sub_down_path, sub_unzip_path, false);
	}
	public static List<String> unzipDownloadFile(String sub_down_path, String sub_unzip_path, boolean deleteFile) {
		// Returns null when the archive is missing or extraction throws. Otherwise it returns the
		// sorted names of the jpg files found directly in the target folder, excluding any in
		// subfolders.
		File zip = new File(sub_down_path);
		if (!zip.exists()) {
			return null;
		}
		File unzipFolderFile = new File(sub_unzip_path);//압축을 풀 폴더 경로
		// An existing target folder is deleted first, so files from an earlier extraction do not
		// appear in the returned list.
		if(unzipFolderFile.exists()){
			Log.e("unzipDownloadFile","기존 폴더를 삭제합니다.\n");
			//기존 폴더가 있으면 삭제...
			deleteDir(unzipFolderFile);
		}

		makeDir(unzipFolderFile);

		try{
			Log.e("unzipDownloadFile","압축파일을 해제 중입니다.\n");
			Log.e("unzipDownloadFile","============ zipFile : "+zip);
			Log.e("unzipDownloadFile","============ targetDir : "+unzipFolderFile);
			ZipUtils.unzip(zip, unzipFolderFile, false);
		} catch (Exception e) {
			Log.e("unzipDownloadFile","압축파일 해제 실패");
			e.printStackTrace();
			return null;
		} finally{
			Log.e("unzipDownloadFile","압축파일을 해제 종료");
			// Honored in finally, so the archive is removed even when extraction fails and null is
			// returned.
			if(deleteFile){
				zip.delete(); // 받은 압축 파일 삭제
			}
		}

		return getFileList(unzipFolderFile, "jpg");
	}

	/**
	 * 확장자로 mimeType를 리턴합니다.
	 */
	public static String getMimeType(String path) {
		String mimeType = null;

		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// An empty extension, which is what getFileExtensionFromUrl returns when it finds none,
		// maps to null. m4v is forced to video/mp4 before the map lookup; e.g. "clip.m4v" gives
		// video/mp4 and "a.png" gives image/png.
		String extension = MimeTypeMap.getFileExtensionFromUrl(path);

		if(extension.equalsIgnoreCase("m4v")) {
			mimeType = "video/mp4";
		} else {
			mimeType = mimeTypeMap.getMimeTypeFromExtension(extension);
		}

		return mimeType;
	}

	/**
	 * 하위 폴더까지 전부 이동
	 */
	public static boolean rename(File src, File des) {
		// A directory is moved by creating des, moving each child into it (recursing into
		// subfolders) and finally deleting the emptied src; if des already exists, the children
		// merge into it. The first failed move returns false and leaves the tree partly moved.
		// When listFiles returns null, the directory is renamed as a whole.
		if(src.isDirectory()) {
			File[] fileList = src.listFiles();
			if(fileList == null) {
				return src.renameTo(des);
			}
			makeDir(des);
			Log.e("FileUtils ", "rename fromFile "+src);
			Log.e("FileUtils ", "rename toFile "+des);
			for(File file : fileList) {
				File copyDir = new File(des, file.getName());
				if(file.isDirectory()) {
					Log.e("FileUtils ", "eachFile isDirectory "+file);
					if(rename(file, copyDir) == false) {
						return false;
					}
				} else {
					Log.e("FileUtils ", "eachFile isDirectory else "+file);
					if(file.renameTo(copyDir) == false) {
						return false;
					}
				}
			}
			// Succeeds only once every child has been moved out of src.
			return src.delete();
		} else {
			// A plain file is renamed only when it has no parent path or when des.mkdirs() reports
			// that it created des; every other case returns false.
			if(src.getParent() == null || des.mkdirs()) {
				return src.renameTo(des);
			}
		}
		return false;
	}

    /**
     * Compares canonical paths, so '..' and symbolic links are resolved before the check.
     * Appending the separator makes a sibling that shares the prefix fail: with base "/s/data",
     * the path "/s/data2/a" does not start with "/s/data/". The folder itself does not count as
     * inside it, and an IOException answers false.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    public static String getFileExt(String fileName) {
        // Returns the text after the last dot; e.g. "a.b.JPG" gives "JPG". A name without a dot
        // comes back whole, and "abc." gives "abc", because split drops trailing empty strings.
        String[] fileNameArry = fileName.split("\\.");
        return fileNameArry != null ? fileNameArry[fileNameArry.length - 1] : "";
    }

    public static String getFileName(String files_path) {
    	// Takes the last '/' segment and returns the text before its first dot; e.g.
    	// "/x/clip.final.mp4" gives "clip", and "/x/" gives "x" because trailing empty segments
    	// are dropped.
    	String []filepathArry = files_path.split("/");
		String filepath = filepathArry != null ? filepathArry[filepathArry.length-1] : "";
		if(filepath != null){
			String [] filenameArry = filepath.split("\\.");
			return filenameArry[0];
		}
		return "";
    }

    public static boolean writeNoMediaFile(String filedirectory){
		// Writes a .nomedia file holding a single zero byte, which tells the Android media scanner
		// to skip the folder. Returns false when external storage is not mounted or the write
		// fails, and true when the file already exists or was written.
		String state = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(state)){
			Log.e("FileUtils ", "storage appears unwritable");
			return false;
		}
		try {
			FileOutputStream output = null;
			File file = new File(filedirectory, ".nomedia");
			if(file.exists()) {
				Log.e("FileUtils ", ".no media appears to exist already, returning without writing a new file");
				return true;
			}

			output = new FileOutputStream(file);
			output.write(0);
			output.close();
			return true;
		} catch (Exception ex) {
			Log.e("FileUtils ", "error writing file");
			ex.printStackTrace();
			return false;
		}
	}

	/**
	 * 문자열 내용을 /Lorralio/download 폴더의 파일로 저장한다.
	 */
    public static String fileDownloadWebPaperPro(String outputFileName, String inputFileContents){
		// Writes inputFileContents as UTF-8 bytes to a file named outputFileName in the download
		// folder. Returns that name, or a message starting with "[Error]".
		String result = outputFileName;
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		File file = new File(new File(path), "Lorralio");
		// The parent folder is created first because mkdir makes only one level at a time.
		if (!file.exists() && !file.mkdir()) {
			return "[Error] 파일을 저장할 폴더를 생성할 수 없습니다.";
		}
		path += "/Lorralio/download";
		file = new File(path);
		if (!file.exists() && !file.mkdir()) {
			return "[Error] 파일을 저장할 폴더를 생성할 수 없습니다.\n" + file.getPath();
		}
		String downPath = path;

		InputStream is = null;
		FileOutputStream fos = null;
		String contents = inputFileContents.toString();

		byte[] TmpPool = new byte[2048];

		// outputFileName must stay inside the download folder after canonicalization; a name whose
		// '..' leads out of it is rejected before anything is written.
		File target = new File(downPath, outputFileName);
		if (!isInsideDir(new File(downPath), target)) {
			return "[Error] 잘못된 파일 경로입니다.";
		}

		try {

			is = new ByteArrayInputStream(contents.getBytes("utf-8"));

			file = target;
			fos = new FileOutputStream(file);   // 파일 카피

			int read;
			while ((read = is.read(TmpPool)) != -1) {
				fos.write(TmpPool, 0, read);
				fos.flush();
			}
		} catch (MalformedURLException e) {
			Log.e("fileDownload", "에러  URL: "+e.getMessage());
		} catch (IOException e) {
			Log.e("fileDownload", "에러  IO: "+e.getMessage());
		} finally {
			try {
				if(is != null)
					is.close();

				if(fos != null)
					fos.close();
			} catch (IOException e) {
				Log.e("fileDownload", "에러  FIN: "+e.getMessage());
				result = "[Error] 파일 다운로드가 실패하였습니다.";
			}
		}
		Log.e("fileDownload", result);
		return result;
	}

	/**
	 * AsyncTask that uploads one local file and reports progress in a dialog. Each construction
	 * overwrites the static sInstance, so Instance() returns the most recently created task until
	 * that same task finishes or is cancelled. Use the Context constructor, because the dialog and
	 * the toasts are built from context. The result is the file size in bytes when the server
	 * answered OK, otherwise 0.
	 */
	public static class DoProgressFileUpload extends AsyncTask<String,Integer,Long> {

		Context context;
		protected ProgressDialog progressDialog;
		private static DoProgressFileUpload sInstance;

		public static DoProgressFileUpload Instance() {
			return sInstance;
		}

		public DoProgressFileUpload () {
			sInstance = this;
		}

		public DoProgressFileUpload (Context context) {
			sInstance = this;
			this.context = context;
		}

		@Override protected void onPreExecute() {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(true);
			progressDialog.setMessage("업로드 중 입니다.");
			progressDialog.show();
		}

		/**
		 * Dismisses the dialog, and clears the static handle only if no newer task has replaced
		 * it.
		 */
		@Override protected void onCancelled() {
			super.onCancelled();
			progressDialog.dismiss();
			if(sInstance == this) sInstance = null;
		}

		@Override protected Long doInBackground(String... args) {
			// Expects seven args in this order: upload URL, form field name for the file, local
			// file path, subject name, start value, end value and user name. Fewer args throw
			// here, outside the try block.
			String	url				= args[0];
			String	file_form_id	= args[1];
			String 	path			= args[2];
			String  subjnm = args[3];
			String  started = args[4];
			String  ended = args[5];
			String  userName = args[6];

			long total = 0;
			long total_size = 0;
			boolean uploaded = false;
			HttpURLConnection httpConnection = null;
			DataOutputStream request = null;
			FileInputStream fileInputStream = null;
			InputStream inputStream = null;
			try {
				String [] urlArry = path.split("/");
				// The name sent to the server is the last '/' segment of the local path.
				String up_file = urlArry[urlArry.length-1];

				httpConnection = (HttpURLConnection)(new URL(url)).openConnection();
				httpConnection.setDoInput(true);
				httpConnection.setDoOutput(true);
				httpConnection.setUseCaches(false);
				httpConnection.setRequestMethod("POST");
				httpConnection.setRequestProperty("Connection", "Keep-Alive");
				// This fixed boundary must match the one written before the file part and at the
				// end of the body.
				httpConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "LorralioGate");

				request = new DataOutputStream(httpConnection.getOutputStream());
				request.writeBytes("--" + "LorralioGate" + "\r\n");
				request.writeBytes("Content-Disposition: form-data; name=\"" + file_form_id + "\";filename=\"" + up_file + "\"" + "\r\n");
				request.writeBytes("\r\n");

				fileInputStream = new FileInputStream(path);

				// Reads in chunks of at most 1024 bytes, each sized from available(). The loop
				// ends once available() reports 0 and the zero-length read returns 0, or when the
				// read returns -1.
				int bytesAvailable = fileInputStream.available();
				int maxBufferSize = Math.min(bytesAvailable, 1024);
				total_size = new File(path).length();
				byte[] buffer = new byte[maxBufferSize];

				bytesAvailable = fileInputStream.read(buffer, 0, maxBufferSize);

				while (bytesAvailable > 0)
				{
					request.write(buffer, 0, maxBufferSize);

					bytesAvailable = fileInputStream.available();
					maxBufferSize = Math.min(bytesAvailable, 1024);
					bytesAvailable = fileInputStream.read(buffer, 0, maxBufferSize);

					// total grows by the full buffer length each round, so the percent can pass
					// 100 on the last chunk; onProgressUpdate clamps it. E.g. 512 of 2048 bytes
					// gives 25.
					total += buffer.length;
					publishProgress((int)((float)total / total_size * 100.0f));
				}

				// send multipart form data necesssary after file data...
				request.writeBytes("\r\n");
				// The closing boundary ends the multipart body; the CRLF written just before it
				// ends the file part.
				request.writeBytes("--" + "LorralioGate" + "--" + "\r\n");

				// close streams
				fileInputStream.close();
				request.flush();

				// get response
				inputStream = httpConnection.getInputStream();
				int ret = 0;
				StringBuffer response = new StringBuffer();
				// The response is read byte by byte and each byte is cast to a char, so only
				// single-byte text survives intact.
				while ((ret = inputStream.read()) != -1) {
					response.append((char) ret);
				}
				String	str = response.toString();

				request.close();
				String	text = str;
				// Spaces and "==>" are stripped, and the text between the first "result" and the
				// next "<BR>" is the status; e.g. "result ==> OK<BR>" yields "OK". A response
				// without "result" throws, and the catch logs it as an error.
				text = text.replace(" ", "").replace("==>", "");
				String result = text.split("result")[1].split("<BR>")[0];

				if("OK".equals(result)) {// 업로드 성공 시 제출 정보를 전송한다.
					// Set before the follow-up post, so a failure in that post still returns the
					// file size.
					uploaded = true;
					// The uploaded name, minus ".mp4", must have at least five '_'-separated
					// fields, read as subj, cyear, subjseq, userid and lesson; e.g.
					// "s_y_q_u_l.mp4". Fewer fields throw into the catch.
					String	[] arry = up_file.replace(".mp4", "").split("_");
					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("sam_student_file", "http://203.0.113.10/correction/" + up_file));
					params.add(new BasicNameValuePair("subj", arry[0]));
					params.add(new BasicNameValuePair("cyear", arry[1]));
					params.add(new BasicNameValuePair("subjseq", arry[2]));
					params.add(new BasicNameValuePair("userid", arry[3]));
					params.add(new BasicNameValuePair("lesson", arry[4]));
					params.add(new BasicNameValuePair("name", userName));
					params.add(new BasicNameValuePair("subjnm", subjnm));
					params.add(new BasicNameValuePair("wit_cont", "correction"));	// 제출 위치
					params.add(new BasicNameValuePair("started", started));
					params.add(new BasicNameValuePair("ended", ended));
					params.add(new BasicNameValuePair("class_type", "sam"));		// 강좌 유형

					HttpPost httpRequest = new HttpPost("http://data.upload-partner.example/program/partner/get_opic.asp");
					// Form fields are encoded as EUC-KR.
					httpRequest.setEntity(new UrlEncodedFormEntity(params,"EUC-KR"));

					DefaultHttpClient client = new DefaultHttpClient();
					HttpResponse httpResponse = client.execute(httpRequest);
					HttpEntity resEntity = httpResponse.getEntity();

					if (resEntity != null) {
						Log.e("_TEST", "[DoProgressFileUpload.response] " + EntityUtils.toString(resEntity));
					}
				} else { // 실패
					Log.e("_TEST", "[DoProgressFileUpload.result] " + result);
				}
			} catch (Exception e) {
				Log.e("_TEST", "[DoProgressFileUpload.Error] " + e.toString());
				e.printStackTrace();
			} finally {
				// Runs on every exit path. closeQuietly skips nulls, so streams that were never
				// opened are ignored.
				closeQuietly(fileInputStream);
				closeQuietly(request);
				closeQuietly(inputStream);
				if (httpConnection != null) httpConnection.disconnect();
			}
			return uploaded ? total_size : 0;
		}

		private static void closeQuietly(Closeable c) {
			if (c == null) return;
			try { c.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		@Override protected void onProgressUpdate(Integer... progress) {
			// Caps the shown percent at 100, since total can overrun the file size.
			progress[0] = progress[0] <= 100 ? progress[0] : 100;
			progressDialog.setMessage("업로드 중 입니다. ( "+progress[0]+"% )");
		}

		@Override protected void onPostExecute(Long result) {
			// result is the byte count from doInBackground, so an empty file uploaded with an OK
			// answer still shows the failure toast.
			if(result > 0){
				Toast.makeText(context, "업로드가 완료되었습니다.", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "업로드가 실패하였습니다.", Toast.LENGTH_LONG).show();

			}
			if(progressDialog != null) {
				// dismiss can throw IllegalArgumentException when the dialog's window is no longer
				// attached.
				try { progressDialog.dismiss(); } catch (IllegalArgumentException e) { e.printStackTrace(); }
				progressDialog = null;
			}
			if(sInstance == this) sInstance = null;
		}
	}
}

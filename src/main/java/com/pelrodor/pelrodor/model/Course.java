/*
 * Holds one course's catalog and local-install data: per-quality remote timestamps, sizes and
 * URLs, the installed copy and cached archive, access level, and transient download state.
 * getStatus works out the course state from access level, lock flag, installation folder and a
 * timestamp comparison, and both isDCInfoPackageOutdated and getInstalledSize build on that
 * result. Installed size is read lazily from the course folder on disk and kept in a field until
 * setInstalledSize replaces it. Download tasks are held through weak references, so the
 * isDownloading and isInstalling flags keep the download state even if a task is no longer
 * reachable.
 */
package com.pelrodor.pelrodor.model;

import android.content.Context;
import android.util.Log;

import com.pelrodor.pelrodor.tasks.DownloadDCInfoPackageTask;
import com.pelrodor.pelrodor.tasks.DownloadTask;
import com.pelrodor.pelrodor.util.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Date;

public class Course {
	/**
	 * toRaw returns the integer given to each constant (SQ 0, NO 1, HQ 2), so stored codes stay
	 * fixed even if the constants are reordered, unlike ordinal().
	 */
	public enum CourseQuality {
		SQ(0),
		NO(1),
		HQ(2);
				
		private int intValue;
		private CourseQuality(int _n) {
			this.intValue = _n;
		}
		
		public int toRaw() {
			return intValue;
		}
	}
	
	/**
	 * Raw codes run INSTALLED 0, OUTDATED 1, AVAILABLE 2, LOCKED 3; toRaw gives them independently
	 * of declaration order.
	 */
	public enum CourseStatus {		
		INSTALLED(0),
		OUTDATED(1),
		AVAILABLE(2),
		LOCKED(3);
		
		private int intValue;
		private CourseStatus(int _n) {
			this.intValue = _n;
		}
		
		public int toRaw() {
			return intValue;
		}
	}
	
	/**
	 * Log tag for setLocalDCInfoTimestamp; because it comes from getClass(), a subclass instance
	 * logs under the subclass name.
	 */
	private final String TAG = this.getClass().getSimpleName();
	
	private Long id;
	private Long uid;
	private Long installedTimestamp;
	/**
	 * Filled by getInstalledSize on first use; null means either not measured yet or the folder
	 * was missing, and both cases are measured again on the next call.
	 */
	private Long installedSize;
	private String langShort;
	private String langFull;
	private String title;
	/**
	 * Null or empty makes getStatus report AVAILABLE or LOCKED; a non-empty value is what lets a
	 * course count as installed.
	 */
	private String installationFolderName;
	private String cachedArchiveName;
	private CourseQuality installedQuality;
	private CourseImage courseImage;
	
	/**
	 * Each of the three remote timestamps is compared only against installedTimestamp, and only
	 * for the quality that is installed.
	 */
	private Long remoteTimestampSQ;
	private Long remoteTimestampNO;
	private Long remoteTimestampHQ;
	private Long localArchiveTimestamp;
	private CourseQuality localArchiveQuality;
	private Long sizeSQ;
	private Long sizeNO;
	private Long sizeHQ;
	private String courseURLSQ;
	private String courseURLNO;
	private String courseURLHQ;
	private String dcInfoURL;
	private Long dcInfoSize;
	private Long dcInfoTimestamp;
	private Long localDCInfoTimestamp;
	private Long sortNumber;
	/**
	 * getStatus unboxes this whenever the course is accessible, so a null value at that point
	 * throws NullPointerException.
	 */
	private Boolean isLocked;
	/**
	 * isAccessible treats null as no access; only values above zero count as accessible.
	 */
	private Integer accessLevel;
	private CourseQuality maxQuality;
	private Date validUntill;
	/**
	 * get() on these references may return null once a task is collected, so callers must check it
	 * before use.
	 */
	private WeakReference<DownloadTask> downloadTask;
	private WeakReference<DownloadDCInfoPackageTask> dcInfoDownloadTask;
	private Boolean isDownloading = false; //isDownloading is not necessarily the same as downloadTask != null since the task might get garbage collected while course still downloads
	private Boolean isInstalling = false; //same as isDownloading
	private Float downloadProgress = 0f;

	private SSIHubCourse sqHubCourse;
	private SSIHubCourse noHubCourse;
	private SSIHubCourse hqHubCourse;
	
	/**
	 * Leaves every field null except the two flags and the progress value; getStatus on such an
	 * instance returns LOCKED, because a null access level fails isAccessible.
	 */
	public Course() {
		
	}
	
	/**
	 * Copies each argument into its field; installedSize, dcInfoDownloadTask and the three hub
	 * courses have no parameter here and stay null. The remote timestamp, size and URL parameters
	 * arrive in SQ, NO, HQ order.
	 */
	public Course(Long id, Long uid, Long installedTimestamp, String langShort,
			String langFull, String title, String installationFolderName,
            String cachedArchiveName, CourseQuality installedQuality,
            CourseImage courseImage, Boolean isLocked, Integer accessLevel,
			Long remoteStdVidTimestamp, Long remoteNoVidTimestamp, Long remoteHqVidTimestamp,
			Long localArchiveTimestamp, CourseQuality localArchiveQuality,
			Long sizeStdVid, Long sizeNoVid, Long sizeHQVid,
			String courseStdVidURL, String courseNoVidURL,
			String courseHqVidURL, Long _courseSortNumber,
			CourseQuality maxVideoQuality, Date validTill, WeakReference<DownloadTask> downloadTask, Boolean isDownloading, Boolean isInstalling, Float downloadProgress, String dcInfoURL, Long dcInfoSize, Long dcInfoTimestamp, Long localDCInfoTimestamp) {
		super();
		this.id = id;
		this.uid = uid;
		this.installedTimestamp = installedTimestamp;
	    this.langShort = langShort;
	    this.langFull = langFull;
	    this.title = title;
	    this.installationFolderName = installationFolderName;
	    this.cachedArchiveName = cachedArchiveName;
	    this.installedQuality = installedQuality;
	    this.courseImage = courseImage;
	    this.isLocked = isLocked;
	    this.accessLevel = accessLevel;
	    this.remoteTimestampSQ = remoteStdVidTimestamp;
	    this.remoteTimestampNO = remoteNoVidTimestamp;
	    this.remoteTimestampHQ = remoteHqVidTimestamp;
	    this.localArchiveTimestamp = localArchiveTimestamp;
	    this.localArchiveQuality = localArchiveQuality;
	    this.sizeSQ = sizeStdVid;
	    this.sizeNO = sizeNoVid;
	    this.sizeHQ = sizeHQVid;
	    this.courseURLSQ = courseStdVidURL;
	    this.courseURLNO = courseNoVidURL;
	    this.courseURLHQ = courseHqVidURL;
	    this.sortNumber = _courseSortNumber;
	    this.maxQuality = maxVideoQuality;
	    this.validUntill = validTill;
	    this.downloadTask = downloadTask;
	    this.isDownloading = isDownloading;
	    this.isInstalling = isInstalling;
	    this.downloadProgress = downloadProgress;
	    this.dcInfoURL = dcInfoURL;
	    this.dcInfoSize = dcInfoSize;
	    this.dcInfoTimestamp = dcInfoTimestamp;
	    this.localDCInfoTimestamp = localDCInfoTimestamp;
	}
	
	/**
	 * The checks run in a fixed order: an accessible but locked course is LOCKED; an inaccessible
	 * one is LOCKED; an accessible one without a folder is AVAILABLE; otherwise it is installed,
	 * and it becomes OUTDATED only when the remote timestamp for the installed quality is newer.
	 */
	public CourseStatus getStatus() {
		// isLocked is only read when the course is accessible, because && stops after a false
		// isAccessible().
		if(isAccessible() && getIsLocked()) {
			return CourseStatus.LOCKED;
		}else if(!isAccessible() || getInstallationFolderName() == null || getInstallationFolderName().isEmpty()) {
			if(isAccessible()) {
				return CourseStatus.AVAILABLE;
			}else{
				return CourseStatus.LOCKED;
			}
		}else{
			CourseQuality iq = getInstalledQuality();
			Long it = getInstalledTimestamp();

			// If the installed quality or installed timestamp is unknown, nothing can be compared,
			// so having a folder alone gives INSTALLED.
			if(iq != null && it != null) {
					switch (iq) {
						case NO:
							// Example: installed NO at 100 with remoteTimestampNO 120 gives
							// OUTDATED; a newer SQ or HQ timestamp, such as 200, is ignored for an
							// NO install.
							if (getRemoteTimestampNO() != null && getRemoteTimestampNO() > it) {
								return CourseStatus.OUTDATED;
							}
							break;
						case SQ:
							if (getRemoteTimestampSQ() != null && getRemoteTimestampSQ() > it) {
								return CourseStatus.OUTDATED;
							}
							break;
						case HQ:
							if (getRemoteTimestampHQ() != null && getRemoteTimestampHQ() > it) {
								return CourseStatus.OUTDATED;
							}
							break;
					}
			}
			return CourseStatus.INSTALLED;
		}
	}

	/**
	 * Returns true only when a DC info URL is set, the course is INSTALLED or OUTDATED, the remote
	 * DC timestamp is above zero, and the local one is missing or older. Example: remote 50 with
	 * local 40 gives true; remote 0 gives false whatever the local value is.
	 */
	public Boolean isDCInfoPackageOutdated() {
		Boolean result = false;
		if(getDCInfoURL() != null) {
			CourseStatus cs = getStatus();
			if (cs == CourseStatus.INSTALLED || cs == CourseStatus.OUTDATED) {
				Long remoteTS = getDcInfoTimestamp();
				Long localTS = getLocalDCInfoTimestamp();

				if (remoteTS != null && remoteTS > 0) {
					if (localTS == null || localTS < remoteTS) {
						result = true;
					}
				}
			}
		}
		return result;
	}

	public Boolean isAccessible() {
		return (getAccessLevel() != null && getAccessLevel() > 0);
	}
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public Long getUid() {
		return uid;
	}
	public void setUid(Long uid) {
		this.uid = uid;
	}
	public Long getInstalledTimestamp() {
		return installedTimestamp;
	}
	public void setInstalledTimestamp(Long installedTimestamp) {
		this.installedTimestamp = installedTimestamp;
	}
	/**
	 * Returns null unless getStatus says INSTALLED or OUTDATED, even when a size is cached. On a
	 * cache miss it sums the folder with Util.getFolderSize and stores the result. A missing
	 * folder stores null, so the folder is measured again on later calls.
	 */
	public Long getInstalledSize(Context _context) {
		Long size = null;
		if((getStatus() == Course.CourseStatus.INSTALLED || getStatus() == Course.CourseStatus.OUTDATED) && getInstallationFolderName() != null && !getInstallationFolderName().isEmpty()) {
            if(installedSize != null) {
                size = installedSize;
            }else{
                File courseDir = new File(Util.getCoursesFolder(_context), getInstallationFolderName());
                if(courseDir.exists()) {
                    size = Util.getFolderSize(courseDir);
                }
                setInstalledSize(size);
            }
		}		
		return size;
	}
    public void setInstalledSize(Long size) {
        installedSize = size;
    }
	public String getLangShort() {
		return langShort;
	}
	public void setLangShort(String langShort) {
		this.langShort = langShort;
	}
	public String getLangFull() {
		return langFull;
	}
	public void setLangFull(String langFull) {
		this.langFull = langFull;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * Builds uid + "_" + langShort, for example uid 42 and "en" give "42_en"; returns null if uid
	 * is null or langShort is null or empty. It does not set installationFolderName.
	 */
	public String generateInstallationFolderName() {		
		String generatedString = null;
		
		if(getUid() != null && getLangShort() != null && !getLangShort().isEmpty()) {
			generatedString = getUid() + "_" + getLangShort();	
		}
		
		return generatedString;
	}
	public String getInstallationFolderName() {
		return installationFolderName;
	}
	public void setInstallationFolderName(String installationFolderName) {
		this.installationFolderName = installationFolderName;
	}
	/**
	 * Same pattern with ".ssi" appended, for example "42_en.ssi"; the caller must pass it to
	 * setCachedArchiveName before getSizeLocal can find the file.
	 */
	public String generateCachedArchiveName() {
		String generatedString = null;
		
		if(getUid() != null && getLangShort() != null && !getLangShort().isEmpty()) {
			generatedString = getUid() + "_" + getLangShort() + ".ssi";	
		}
		
		return generatedString;
	}
	public String getCachedArchiveName() {
		return cachedArchiveName;
	}
	public void setCachedArchiveName(String cachedArchiveName) {
		this.cachedArchiveName = cachedArchiveName;
	}
	public CourseQuality getInstalledQuality() {
		return installedQuality;
	}
	public void setInstalledQuality(CourseQuality installedQuality) {
		this.installedQuality = installedQuality;
	}
	
	public CourseImage getCourseImage() {
		return courseImage;
	}
	public void setCourseImage(CourseImage courseImage) {
		this.courseImage = courseImage;
	}
	public Boolean getIsLocked() {
		return isLocked;
	}

	public Integer getAccessLevel() {
		return accessLevel;
	}
	public void setAccessLevel(Integer accessLevel) {
		this.accessLevel = accessLevel;
	}
	
	public Long getRemoteTimestampSQ() {
		return remoteTimestampSQ;
	}
	public void setRemoteTimestampSQ(Long remoteTimestamp) {
		this.remoteTimestampSQ = remoteTimestamp;
	}
    public Long getRemoteTimestampNO() {
        return remoteTimestampNO;
    }
    public void setRemoteTimestampNO(Long remoteTimestamp) {
        this.remoteTimestampNO = remoteTimestamp;
    }
    public Long getRemoteTimestampHQ() {
        return remoteTimestampHQ;
    }
    public void setRemoteTimestampHQ(Long remoteTimestamp) {
        this.remoteTimestampHQ = remoteTimestamp;
    }
	public Long getLocalArchiveTimestamp() {
		return localArchiveTimestamp;
	}
	public void setLocalArchiveTimestamp(Long localArchiveTimestamp) {
		this.localArchiveTimestamp = localArchiveTimestamp;
	}
	public CourseQuality getLocalArchiveQuality() {
		return localArchiveQuality;
	}
	public void setLocalArchiveQuality(CourseQuality localArchiveQuality) {
		this.localArchiveQuality = localArchiveQuality;
	}
	public Long getSizeSQ() {
		return sizeSQ;
	}
	public void setSizeSQ(Long sizeSQ) {
		this.sizeSQ = sizeSQ;
	}
    public Long getSizeNO() {
        return sizeNO;
    }
    public void setSizeNO(Long sizeNO) {
        this.sizeNO = sizeNO;
    }
    public Long getSizeHQ() {
        return sizeHQ;
    }
    public void setSizeHQ(Long sizeHQ) {
        this.sizeHQ = sizeHQ;
    }
	
	/**
	 * Reads the cached archive's length in bytes from the archives folder on each call, with no
	 * caching; returns null when the name is unset, the file is missing, or the path is a
	 * directory.
	 */
	public Long getSizeLocal(Context _context) {
		Long size = null;
		if(getCachedArchiveName() != null && !getCachedArchiveName().isEmpty()) {
			File archive = new File(Util.getArchivesFolder(_context), getCachedArchiveName());
			if(archive.exists() && !archive.isDirectory()) {
				size = archive.length();
			}
		}
		
		return size;
	}
	
	public String getCourseURLSQ() {
		return courseURLSQ;
	}
	public void setURLSQ(String url) {
		this.courseURLSQ = url;
	}
    public String getCourseURLNO() {
        return courseURLNO;
    }
    public void setURLNO(String url) {
        this.courseURLNO = url;
    }
    public String getCourseURLHQ() {
        return courseURLHQ;
    }
    public void setURLHQ(String url) {
        this.courseURLHQ = url;
    }

	public Long getSortNumber() {
		return sortNumber;
	}
	public void setSortNumber(Long _sortNumber) {
		this.sortNumber = _sortNumber;
	}

	public String getDCInfoURL() {
		return dcInfoURL;
	}
	public void setDCInfoURL(String _url) {
		this.dcInfoURL = _url;
	}

	public Long getDcInfoSize() {
		return dcInfoSize;
	}
	public void setDcInfoSize(Long _size) {
		this.dcInfoSize = _size;
	}

	public Long getDcInfoTimestamp() {
		return dcInfoTimestamp;
	}
	public void setDcInfoTimestamp(Long _ts) {
		this.dcInfoTimestamp = _ts;
	}

	public Long getLocalDCInfoTimestamp() {
		return localDCInfoTimestamp;
	}
	/**
	 * Logs the new value at debug level before storing it; isDCInfoPackageOutdated compares it
	 * against dcInfoTimestamp.
	 */
	public void setLocalDCInfoTimestamp(Long _ts) {
		Log.d(TAG, "DC Loc set: " + _ts);
		this.localDCInfoTimestamp = _ts;
	}

	public CourseQuality getMaxQuality() {
		return maxQuality;
	}
	public void setMaxQuality(CourseQuality maxQuality) {
		this.maxQuality = maxQuality;
	}
	public Date getValidUntill() {
		return validUntill;
	}
	public void setValidUntill(Date validUntill) {
		this.validUntill = validUntill;	
	}
	/**
	 * Both the reference itself and its get() result can be null.
	 */
	public WeakReference<DownloadTask> getDownloadTask() {
		return downloadTask;
	}
	public void setDownloadTask(WeakReference<DownloadTask> _downloadTask) {
		this.downloadTask = _downloadTask;
	}

    public WeakReference<DownloadDCInfoPackageTask> getDcInfoDownloadTask() {
        return dcInfoDownloadTask;
    }
	public void setDcInfoDownloadTask(WeakReference<DownloadDCInfoPackageTask> _dcInfoDownloadTask) {
		this.dcInfoDownloadTask = _dcInfoDownloadTask;
	}

	/**
	 * Set only through setIsDownloading, never from the task reference, so it can stay true after
	 * the task is collected.
	 */
	public Boolean isDownloading() {
		return isDownloading;
	}
	public void setIsDownloading(Boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	public Boolean isInstalling() {
		return isInstalling;
	}
	public void setIsInstalling(Boolean _isInstalling) {
		this.isInstalling = _isInstalling;
	}
	public Float getDownloadProgress() {
		return downloadProgress;
	}
	public void setDownloadProgress(Float _progress) {
		this.downloadProgress = _progress;
	}

    public SSIHubCourse getSqHubCourse() {
        return sqHubCourse;
    }
    public void setSqHubCourse(SSIHubCourse sqHubCourse) {
        this.sqHubCourse = sqHubCourse;
    }
    public SSIHubCourse getNoHubCourse() {
        return noHubCourse;
    }
    public void setNoHubCourse(SSIHubCourse noHubCourse) {
        this.noHubCourse = noHubCourse;
    }
    public SSIHubCourse getHqHubCourse() {
        return hqHubCourse;
    }
    public void setHqHubCourse(SSIHubCourse hqHubCourse) {
        this.hqHubCourse = hqHubCourse;
    }

	/**
	 * Leaves out dcInfoDownloadTask and the three hub courses; downloadTask prints the
	 * WeakReference object, not the task, and courseImage prints through its own toString.
	 */
	@Override
	public String toString() {
		return "Course [id=" + id + ", uid=" + uid
				+ ", installedTimestamp=" + installedTimestamp
				+ ", installedSize=" + installedSize + ", langShort="
				+ langShort + ", langFull=" + langFull + ", title=" + title
				+ ", installationFolderName=" + installationFolderName
				+ ", cachedArchiveName=" + cachedArchiveName
				+ ", installedQuality=" + installedQuality + ", courseImage="
				+ courseImage + ", remoteTimestampSQ=" + remoteTimestampSQ + ", remoteTimestampNO="
                + remoteTimestampNO + ", remoteTimestampHQ="
				+ remoteTimestampHQ + ", localArchiveTimestamp="
				+ localArchiveTimestamp + ", localArchiveQuality="
				+ localArchiveQuality + ", sizeSQ=" + sizeSQ + ", sizeNO=" + sizeNO + ", sizeHQ=" + sizeHQ + ", courseURLSQ="
				+ courseURLSQ + ", courseURLNO="
                + courseURLNO + ", courseURLHQ="
                + courseURLHQ + ", courseDCInfoURL="
			    + dcInfoURL + ", courseDCInfoSize="
			    + dcInfoSize + ", courseDCInfoTimestampRemote="
			    + dcInfoTimestamp + ", courseDCInfoTimestampLocal="
			    + localDCInfoTimestamp + ", sortNumber=" + sortNumber
				+ ", isLocked=" + isLocked
				+ ", accessLevel=" + accessLevel
				+ ", maxQuality=" + maxQuality + ", validUntill="
				+ validUntill + ", downloadTask=" + downloadTask
				+ ", isDownloading=" + isDownloading + ", isInstalling=" + isInstalling + ", downloadProgress=" + downloadProgress + "]";
	}

}

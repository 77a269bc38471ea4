/*
 * Serializable record of one home-feed message, mapped by xUtils annotations to the
 * app_multimedia_message table and keyed by messageId. pictureList has no @Column and is mirrored
 * into the pictureListJson column. serializable() writes the list out as JSON, and
 * unSerializable() rebuilds the list from that JSON. For pictures to survive a store and reload,
 * the first must run before a save and the second after a load. commentList and likerList carry no
 * @Column and are filled by callers. Equality and the hash code depend on messageId alone.
 */
package mtx.andorid.mtxschool.homemanager.entity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;
import com.lidroid.xutils.db.annotation.Table;

import common.entity.BaseEntity;

import java.io.Serializable;
import java.util.List;

@Table(name = "app_multimedia_message")
public class AppMultimediaMessage extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database does not generate this id, so it must be set before the row is saved.
	 */
	@Id
	@NoAutoIncrement
	private Long messageId;
	@Column
	private String messageTypeCode;
	@Column
	private String messageType;
	@Column
	private String messageTitle;
	@Column
	private String messageContent;
	@Column
	private long createdBy;
	@Column
	private String createdByName;
	@Column
	private String createdByResourceUuid;
	@Column
	private boolean isFavorite;
	@Column
	private boolean isLike;
	@Column
	private boolean isShowViewedCount;
	@Column
	private long viewedCount;
	@Column
	private long lastUpdateDate;

	@Column
	private String pictureListJson;
	@Column
    private String kdsName;
    @Column
    private int commentCount;
    @Column
    private int likeCount;
    @Column
    private String className;

	List<AppComment> commentList;
	List<AppLike> likerList;

	///从本地数据库取出是否发布成功的数据
	//是:false;  否:true;
	@Column
	private boolean isLocal;
	
	public AppMultimediaMessage() {
	}

	public AppMultimediaMessage(Long messageId) {
		this.messageId = messageId;
	}

	public boolean isShowViewedCount() {
		return isShowViewedCount;
	}

	public void setIsShowViewedCount(boolean isShowViewedCount) {
		this.isShowViewedCount = isShowViewedCount;
	}

	public long getViewedCount() {
		return viewedCount;
	}

	public void setViewedCount(long viewedCount) {
		this.viewedCount = viewedCount;
	}

	public List<MessagePicResource> getPictureList() {
		return pictureList;
	}

	public void setPictureList(List<MessagePicResource> pictureList) {
		this.pictureList = pictureList;
	}

	/**
	 * Declared down here but read and written by serializable() and unSerializable(). Its stored
	 * form is pictureListJson.
	 */
	private List<MessagePicResource> pictureList;

	public long getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(long createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByName() {
		return createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public String getCreatedByResourceUuid() {
		return createdByResourceUuid;
	}

	public void setCreatedByResourceUuid(String createdByResourceUuid) {
		this.createdByResourceUuid = createdByResourceUuid;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}

	public boolean isLike() {
		return isLike;
	}

	public void setIsLike(boolean isLike) {
		this.isLike = isLike;
	}

	public long getLastUpdateDate() {
    	return lastUpdateDate;
    }

	public void setLastUpdateDate(long lastUpdateDate) {
    	this.lastUpdateDate = lastUpdateDate;
    }

	public Long getMessageId() {
		return messageId;
	}

	public void setMessageId(Long messageId) {
		this.messageId = messageId;
	}

	public String getMessageTypeCode() {
		return messageTypeCode;
	}

	public void setMessageTypeCode(String messageTypeCode) {
		this.messageTypeCode = messageTypeCode;
	}

	public String getMessageType() {
		return messageType;
	}

	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public String getMessageTitle() {
		return messageTitle;
	}

	public void setMessageTitle(String messageTitle) {
		this.messageTitle = messageTitle;
	}

	public String getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(String messageContent) {
		this.messageContent = messageContent;
	}

	public List<AppComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<AppComment> commentList) {
		this.commentList = commentList;
	}

	public List<AppLike> getLikerList() {
		return likerList;
	}

	public void setLikerList(List<AppLike> likerList) {
		this.likerList = likerList;
	}

	public boolean isLocal() {
		return isLocal;
	}

	public void setLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	@Override
	public int hashCode() {
		int hash = 0;
		// Only messageId feeds the hash, and a null id gives 0, so every message without an id
		// shares the same hash.
		hash += (messageId != null ? messageId.hashCode() : 0);
		return hash;
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof AppMultimediaMessage)) {
			return false;
		}
		AppMultimediaMessage other = (AppMultimediaMessage) object;
		// Two messages are equal only when this one has a non-null messageId equal to the other's.
		// With a null id the result is false for any argument.
		if (this.messageId != null && this.messageId.equals(other.getMessageId())) {
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		// Prints only the id, such as "...AppMultimediaMessage[ messageId=42 ]".
		return "com.mtx.base.sys.config.model.entities.AppMultimediaMessage[ messageId="
				+ messageId + " ]";
	}

	public String getPictureListJson() {
		return pictureListJson;
	}

	public void setPictureListJson(String pictureListJson) {
		this.pictureListJson = pictureListJson;
	}

	@Override
	public void serializable() {
		// A null list leaves the previous JSON untouched, so setting pictureList to null does not
		// clear the stored column.
		if (this.pictureList != null) {
			Gson gson = new Gson();
			// The TypeToken keeps the element type, so the output is an array of objects keyed by
			// the two uuid fields, such as
			// [{"originPictureResourceUuid":"a","thumbPictureResourceUuid":"b"}].
			this.pictureListJson = gson.toJson(pictureList, new TypeToken<List<MessagePicResource>>(){}.getType());
		}
	}

	@Override
	public void unSerializable() {
		// Null, empty or whitespace-only JSON leaves pictureList as it was rather than emptying
		// it. Malformed JSON makes Gson throw.
		if(this.pictureListJson != null && !this.pictureListJson.trim().equals("")){
			Gson gson = new Gson();
            pictureList = gson.fromJson(this.pictureListJson,new TypeToken<List<MessagePicResource>>(){}.getType());
		}
	}

	public String getKdsName() {
		return kdsName;
	}

	public void setKdsName(String kdsName) {
		this.kdsName = kdsName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	/**
	 * One pair of resource uuids for each picture, original and thumbnail. Its field names are the
	 * JSON keys inside pictureListJson, so renaming them stops stored rows from reading back.
	 */
	public static class MessagePicResource  implements Serializable{
		private String originPictureResourceUuid;
		private String thumbPictureResourceUuid;

		public String getOriginPictureResourceUuid() {
			return originPictureResourceUuid;
		}

		public void setOriginPictureResourceUuid(String originPictureResourceUuid) {
			this.originPictureResourceUuid = originPictureResourceUuid;
		}

		public String getThumbPictureResourceUuid() {
			return thumbPictureResourceUuid;
		}

		public void setThumbPictureResourceUuid(String thumbPictureResourceUuid) {
			this.thumbPictureResourceUuid = thumbPictureResourceUuid;
		}
	}
}

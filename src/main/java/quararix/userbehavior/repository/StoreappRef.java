/*
 * A Hibernate entity, cached read-write in the POJO region, that links an app id to one referenced
 * resource id with an update time. No code here fills in the id, so a caller sets it before a DAO
 * saves the row, as the module test does.
 */
package quararix.userbehavior.repository;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * One row per related resource of a store app in t_ext_storeapp_ref, keyed by a generated c_id.
 * Mapped on the getters like ResourceRef.
 */
@Entity
@Table(name = "t_ext_storeapp_ref")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class StoreappRef{
	
	private String id;

	private String appId;
	
	private String refResId;
	
	private Date updateTime;
	
	@Id
	@Column(name = "c_id")
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Column(name = "c_appid")
	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Column(name = "c_ref_resid")
	public String getRefResId() {
		return refResId;
	}

	public void setRefResId(String refResId) {
		this.refResId = refResId;
	}

	@Column(name = "c_updatetime")
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}

/*
 * JPA entity for table t_resource_ref, cached read-write in the POJO region, with one row per
 * resource id as primary key. The mappings sit on the getters, so columns bind through the
 * properties. RefStatistics fills refCnt from searchReferringTo, byRefCnt from searchByReferenced
 * and updateTime with its run's start time, and the largest updateTime in the table becomes the
 * next run's cutoff.
 */
package quararix.userbehavior.repository;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "t_resource_ref")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE, region = "POJO")
public class ResourceRef{
	
	private String resid;

	private Integer refCnt;
	
	private Integer byRefCnt;
	
	private Date updateTime;
	
	@Id
	@Column(name = "c_resid")
	public String getResid() {
		return resid;
	}

	public void setResid(String resid) {
		this.resid = resid;
	}

	@Column(name = "c_ref_cnt")
	public Integer getRefCnt() {
		return refCnt;
	}

	public void setRefCnt(Integer refCnt) {
		this.refCnt = refCnt;
	}

	@Column(name = "c_byref_cnt")
	public Integer getByRefCnt() {
		return byRefCnt;
	}

	public void setByRefCnt(Integer byRefCnt) {
		this.byRefCnt = byRefCnt;
	}

	@Column(name = "c_updatetime")
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

}

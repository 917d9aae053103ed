/*
 * Holds one earning task as plain fields with accessors. VkLikeActivity shows its name, reward
 * text and image, opens its url, and sends its id as task_id when it checks completion. Task does
 * not override equals, so removing it from a list matches it by identity.
 */
package org.ixrevan.android.commons;

public class Task {

	/**
	 * id is a boxed Long, so it is null until it is set, unlike the int fields, which default to
	 * 0.
	 */
	private Long id;
	private String img;
	private String name;
	/**
	 * reward and rewardText are set separately, and nothing here keeps them in agreement.
	 */
	private int reward;
	private String rewardText;
	private String type;
	private String url;
	private int status;
	private String completed;
	private String statusText;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getReward() {
		return reward;
	}

	public void setReward(int reward) {
		this.reward = reward;
	}

	public String getRewardText() {
		return rewardText;
	}

	public void setRewardText(String rewardText) {
		this.rewardText = rewardText;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCompleted() {
		return completed;
	}

	public void setCompleted(String completed) {
		this.completed = completed;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}
}

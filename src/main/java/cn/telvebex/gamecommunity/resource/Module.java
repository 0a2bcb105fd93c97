/*
 * Holds one module record and fetches the module list. getModules sends a GET for the module-list
 * path and hands the list from a ModuleListResponse to a GetModuleCallback. Any failure in that
 * step becomes a localized error on the same callback. getResourceClass registers named integer
 * and string attributes whose getters and setters touch the fields directly, so code holding only
 * a Resource can read or fill a Module by key. The icon bytes sit outside that map and change only
 * through their setter.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.attribute.IntegerAttribute;
import cn.telvebex.gamecommunity.attribute.StringAttribute;
import cn.telvebex.gamecommunity.callback.BaseCallback;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.response.ModuleListResponse;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

public class Module extends Resource {

	int mModuleId;
	int mParentId;
	String mKey, mName, mImgeUrl, mStatus;
	/**
	 * Not registered in getResourceClass, so filling a Module through its attributes leaves this
	 * null until setModuleIconBlob is called.
	 */
	private byte[] mIconBlob;
	int mShowOrder;

	/**
	 * With a null callback, a successful response is ignored and failures go to the NetRequest
	 * base handler.
	 */
	public static void getModules(final GetModuleCallback callback) {
		new NetRequest() {
			@Override
			public String method() {
				return "GET";
			}

			@Override
			public String path() {
				return getRelatedPath("sys/sys_module_list");
			}

			@Override
			public void onSuccess(Object obj) {
				if (callback != null) {
					// The cast and the callback's own onSuccess share this try. So a
					// ClassCastException from an unexpected response type and any exception thrown
					// inside the caller's onSuccess are both reported through onFailure.
					try {
						List list = ((ModuleListResponse) obj).getModuleList();
						callback.onSuccess(list);
					} catch (Exception e) {
						e.printStackTrace();
						// Calls the override below, which forwards to callback.onFailure because
						// callback is non-null on this path.
						onFailure(GameCommunityMain
								.getRString(ResourcesUtil.getString("gc_unexpected_response_format"))); // 返回的数据格式不满足预期
					}
				}
			}

			@Override
			public void onFailure(String error) {
				if (callback != null) {
					callback.onFailure(error);
				} else {
					super.onFailure(error);
				}
			}

		}.launch();
	}

	/**
	 * Callers implement onSuccess; onFailure(String) is inherited from BaseCallback and receives
	 * both request errors and response-format errors.
	 */
	public static abstract class GetModuleCallback extends BaseCallback {

		public abstract void onSuccess(List moduleList);

	}

	/**
	 * Builds a fresh ResourceClass on each call. Its factory yields empty Modules, and each
	 * attribute casts the given Resource to Module, so passing another Resource type throws
	 * ClassCastException.
	 */
	public static ResourceClass getResourceClass() {
		ResourceClass rc = new ResourceClass(Module.class, "module") {
			@Override
			public Resource factory() {
				return new Module();
			}
		};
		// Keys differ from field names here: "parent" maps to mParentId and, further down,
		// "imgUrl" maps to mImgeUrl.
		rc.getAttributes().put("parent", new IntegerAttribute() {

			@Override
			public int get(Resource resource) {
				return ((Module) resource).mParentId;
			}

			@Override
			public void set(Resource resource, int val) {
				((Module) resource).mParentId = val;
			}

		});
		rc.getAttributes().put("moduleId", new IntegerAttribute() {

			@Override
			public int get(Resource resource) {
				return ((Module) resource).mModuleId;
			}

			@Override
			public void set(Resource resource, int val) {
				((Module) resource).mModuleId = val;
			}

		});
		rc.getAttributes().put("key", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Module) resource).mKey;
			}

			@Override
			public void set(Resource resource, String val) {
				((Module) resource).mKey = val;
			}

		});
		rc.getAttributes().put("name", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Module) resource).mName;
			}

			@Override
			public void set(Resource resource, String val) {
				((Module) resource).mName = val;
			}

		});
		rc.getAttributes().put("imgUrl", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Module) resource).mImgeUrl;
			}

			@Override
			public void set(Resource resource, String val) {
				((Module) resource).mImgeUrl = val;
			}

		});
		rc.getAttributes().put("status", new StringAttribute() {

			@Override
			public String get(Resource resource) {
				return ((Module) resource).mStatus;
			}

			@Override
			public void set(Resource resource, String val) {
				((Module) resource).mStatus = val;
			}

		});
		rc.getAttributes().put("showOrder", new IntegerAttribute() {

			@Override
			public int get(Resource resource) {
				return ((Module) resource).mShowOrder;
			}

			@Override
			public void set(Resource resource, int val) {
				((Module) resource).mShowOrder = val;
			}

		});
		return rc;
	}

	public String getImgUrl() {
		return mImgeUrl;
	}

	public String getKey() {
		return mKey;
	}

	public byte[] getModuleIconBlob() {
		return mIconBlob;
	}

	public int getModuleId() {
		return mModuleId;
	}

	public String getName() {
		return mName;
	}

	public int getParent() {
		return mParentId;
	}

	public int getShowOrder() {
		return mShowOrder;
	}

	public String getStatus() {
		return mStatus;
	}

	public void setImgUrl(String imgeUrl) {
		mImgeUrl = imgeUrl;
	}

	public void setKey(String key) {
		mKey = key;
	}

	public void setModuleIconBlob(byte[] bytes) {
		mIconBlob = bytes;
	}

	public void setModuleId(int moduleId) {
		mModuleId = moduleId;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setParent(int parent) {
		this.mParentId = parent;
	}

	public void setShowOrder(int showOrder) {
		mShowOrder = showOrder;
	}

	public void setStatus(String status) {
		mStatus = status;
	}

}

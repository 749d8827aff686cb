/*
 * Sends add-collection and delete-collection requests for a CollectionEntity and reports progress
 * and success to an optional listener. Each method posts form parameters through BaseHttpClient.
 * Its response handler shows or hides the activity's progress tip when asked, calls the listener's
 * start and finish hooks, and parses the body into InterfaceResponseBase. Only a state of "1"
 * counts as success, but the server's errmsg is toasted for any response that parses. A null
 * entity sends nothing and calls no listener.
 */
package com.garrora.kaoyanpro.app;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.daldaza.BaseActivity;
import com.daldaza.BaseHttpClient;
import com.daldaza.http.KYRequestParams;
import com.garrora.kaoyanpro.Constant;
import com.garrora.kaoyanpro.R;
import com.garrora.kaoyanpro.model.CollectionEntity;
import com.garrora.kaoyanpro.model.httpinterface.InterfaceResponseBase;
import com.garrora.kaoyanpro.widget.CustomToast;

public class CollectionHandler {

	private AddCollectionListener addListener;
	private DeleteCollectionListener deleteListener;
	/**
	 * Supplies the Gson instance, the status tip and the application context used for toasts.
	 */
	private BaseActivity mbaseActivity;


	public CollectionHandler(BaseActivity mBaseActivity) {
		mbaseActivity = mBaseActivity;
	}

	/**
	 * 添加收藏
	 */
	public void doAddCollection(final CollectionEntity collectionEntity, final boolean isShowStatustip, final AddCollectionListener listener) {
		// A null entity skips the request entirely, so neither the hooks nor the progress tip run.
		if (collectionEntity != null) {
			KYRequestParams params = new KYRequestParams();
			// Add identifies the item by id and idtype and also sends its title.
			params.put("id", collectionEntity.id);
			params.put("idtype", collectionEntity.idtype);
			params.put("title", collectionEntity.title);

			try {
				// The URL is read from a fresh Constant instance on each call.
				BaseHttpClient.post(new Constant().INTERFACE_URL_POST_ADDCOLLECTION, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						// The progress tip is shown here and hidden in onFinish only when
						// isShowStatustip is true, so both calls stay paired.
						if (isShowStatustip) {
							mbaseActivity.getStatusTip().showProgress();
						}
						if (listener != null) {
							listener.onAddStart();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (isShowStatustip) {
							mbaseActivity.getStatusTip().hideProgress();
						}
						if (listener != null) {
							listener.onAddFinish();
						}
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						super.onSuccess(statusCode, responseBody);
						// The body is parsed unless the status is 200 and the body is empty. A 200
						// with an empty body shows nothing and calls no success hook.
						if (statusCode != 200 || !TextUtils.isEmpty(responseBody)) {
							InterfaceResponseBase response = null;
							try {
								response = mbaseActivity.gson.fromJson(responseBody, InterfaceResponseBase.class);
							} catch (Exception e) {
								// A parse failure leaves response null, so only this JSON error
								// toast appears.
								CustomToast.makeText(mbaseActivity.getApplicationContext(), R.string.info_json_error, 1000);
							}
							if (response != null) {
								// For example, state "0" with an errmsg shows that message, but
								// the listener is not told of success.
								if ("1".equals(response.state)) {
									if (listener != null) {
										listener.onAddCollectionSuccess(collectionEntity);
									}
								}
								CustomToast.makeText(mbaseActivity.getApplicationContext(), response.errmsg, 1000);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// On a connection failure, the listener gets no success call; only the
						// start and finish hooks run.
						CustomToast.makeText(mbaseActivity.getApplicationContext(), R.string.info_connect_server_fail, 1000);
					}
				});
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 删除收藏
	 */
	public void doDeleteCollection(final CollectionEntity collectionEntity, final boolean isShowStatustip,
			final DeleteCollectionListener listener) {
		if (collectionEntity != null) {
			KYRequestParams params = new KYRequestParams();
			// Delete sends the collection record's collid along with id and idtype, and sends no
			// title.
			params.put("collid", collectionEntity.collid);
			params.put("id", collectionEntity.id);
			params.put("idtype", collectionEntity.idtype);

			try {
				BaseHttpClient.post(new Constant().INTERFACE_URL_POST_DELETECOLLECTION, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						if (isShowStatustip) {
							mbaseActivity.getStatusTip().showProgress();
						}
						if (listener != null) {
							listener.onDeleteStart();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						if (isShowStatustip) {
							mbaseActivity.getStatusTip().hideProgress();
						}
						if (listener != null) {
							listener.onDeleteFinish();
						}
					}

					@Override
					public void onSuccess(int statusCode, String responseBody) {
						super.onSuccess(statusCode, responseBody);
						// Same rule as for adding: only a 200 with an empty body is skipped.
						if (statusCode != 200 || !TextUtils.isEmpty(responseBody)) {
							InterfaceResponseBase response = null;
							try {
								response = mbaseActivity.gson.fromJson(responseBody, InterfaceResponseBase.class);
							} catch (Exception e) {
								CustomToast.makeText(mbaseActivity.getApplicationContext(), R.string.info_json_error, 1000);
							}
							if (response != null) {
								if ("1".equals(response.state)) {
									if (listener != null) {
										// The listener receives the entity that was passed in, not
										// data taken from the response.
										listener.onDeleteCollectionSuccess(collectionEntity);
									}
								}
								CustomToast.makeText(mbaseActivity.getApplicationContext(), response.errmsg, 1000);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						CustomToast.makeText(mbaseActivity.getApplicationContext(), R.string.info_connect_server_fail, 1000);
					}
				});
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 添加收藏的回调方法
	 * 
	 */
	public interface AddCollectionListener {

		/**
		 * 收藏成功
		 * 
		 * @param collectionEntity
		 */
		public void onAddCollectionSuccess(CollectionEntity collectionEntity);

		/**
		 * 收藏开始时要进行的操作
		 */
		public void onAddStart();

		/**
		 * 收藏结束时要进行的操作
		 */
		public void onAddFinish();
	}

	/**
	 * 删除收藏的回调方法
	 * 
	 */
	public interface DeleteCollectionListener {

		/**
		 * 删除收藏成功后要进行的操作
		 * 
		 * @param collectionEntity
		 */
		public void onDeleteCollectionSuccess(CollectionEntity collectionEntity);

		/**
		 * 删除收藏开始时要进行的操作
		 */
		public void onDeleteStart();

		/**
		 * 删除收藏结束时要进行的操作
		 */
		public void onDeleteFinish();
	}

}

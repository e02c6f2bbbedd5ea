/*
 * Shows a forum module's account screen as two cards: one lists account actions that depend on
 * sign-in state, the other lists forum info links. onActivityCreated reads the module id, hides
 * both cards and starts LoadAccountTask, which loads the forum config and signs in off the UI
 * thread; its onPostExecute rebuilds both cards from the module's current state and fades out the
 * progress bar. The first load, a refresh when the previous load has finished, and a result with
 * request code 111 each start a new load task. Card rows dispatch taps by a type string to the
 * matching activity. Sign-out clears the stored credentials and then runs SignOutTask.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.entity.forum.ForumModule;
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtils;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.kbc.play.along.registration.R;

import it.gmariotti.cardslib.library.prototypes.a_2;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements
		SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Looked up once from moduleId in onActivityCreated; both cards and the menu read its sign-in
	 * state and config at build time, so they reflect whatever the latest load left in it.
	 */
	private ForumModule module;
	/**
	 * Holds the most recent load so the refresh action can tell whether one is still in progress;
	 * each reload replaces it.
	 */
	private LoadAccountTask loadTask;

	private CardViewNative accountCardView;
	private CardViewNative forumCardView;

	protected ApplicationContext context;
	protected long moduleId;
	/**
	 * Stays null until onCreateOptionsMenu runs; onQueryTextSubmit dereferences it, which works
	 * because the query listener is only registered after this field is assigned.
	 */
	protected MenuItem searchMenuItem = null;
	private SearchView searchView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		context = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any theme value other than exactly "DARK" falls through to the light layout. The null
		// root means the layout's own root layout params are not applied against a container.
		if (context.config.theme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_account_light, null);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get arguments
		Bundle bundle = this.getArguments();
		// Bundle.getLong returns 0 when the key is absent, so a missing argument silently looks up
		// module 0.
		moduleId = bundle.getLong("ARG_MODULE_ID");
		module = context.forumManager.getModule(moduleId);
		// Looked up through the activity's view tree rather than this fragment's view; both cards
		// stay hidden until the first load's onPostExecute fills and shows them.
		accountCardView = getActivity().findViewById(
				R.id.card_account);
		accountCardView.setVisibility(View.GONE);
		forumCardView = getActivity().findViewById(
				R.id.card_forum);
		forumCardView.setVisibility(View.GONE);
		loadTask = new LoadAccountTask();
		loadTask.execute();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.forum_browse_option_menu, menu);
		// Any failure while setting up the menu is logged and swallowed so the fragment still
		// shows without the extra items.
		try {
			MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
			searchMenuItem = menu.findItem(R.id.menu_search);
			// Search is offered only when guests may search or the user is signed in, and only
			// when hosted by MainActivity; in every other case the item is hidden and the icon
			// tinting below is skipped.
			if ((module.isGuestSearchEnabled() || module.isSignedIn())
					&& getActivity() instanceof MainActivity) {
				searchMenuItem.setVisible(true);
				searchView = (SearchView) searchMenuItem.getActionView();
				// The inner try keeps a failure in search view setup from also skipping the icon
				// tinting that follows.
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));

					// Assumes current activity is the searchable activity
					SearchManager searchManager = (SearchManager) context
							.getSystemService(Context.SEARCH_SERVICE);
					// Registers the host activity's searchable configuration with the view, so
					// search works only if that activity declares itself searchable.
					if (null != searchManager) {
						SearchableInfo info = searchManager
								.getSearchableInfo(getActivity()
										.getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);
				} catch (Exception ex) {
					ErrorLogger.log(ex);
				}

				// Icon color by theme
				int color = Color.parseColor(context.config.theme.ActionBarBgColor);
				int contrastColor = ColorUtils.getContrastColor(color);
				if (contrastColor == Color.WHITE) {
					refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchMenuItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchMenuItem.setVisible(false);
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// Starts a new load only when none exists or the last one has finished, so repeated
			// taps never run two loads at once.
			if (loadTask == null
					|| loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		// Refresh is handled here but still passed to the superclass, which decides the returned
		// flag.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 111 triggers a reload; other results are ignored.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	/**
	 * Runs loadAccountData off the UI thread and then rebuilds both cards on the UI thread,
	 * bracketed by showing and fading the progress spinner.
	 */
	private class LoadAccountTask extends BackgroundTask {
		@Override
		protected Object doInBackground() {
			return loadAccountData();
		}

		/**
		 * Loads the config only when the module has none and signs in only when it has no account,
		 * so a reload of an already signed-in module does no network work. Credentials come from
		 * preferences only when the manager holds none. Any exception is logged and gives false.
		 */
		private Boolean loadAccountData() {
			try {
				if (module.forumConfig == null) {
					context.forumManager.loadConfig(moduleId);
				}
				if (module.account == null) {
					if (!context.forumManager.hasCredentials()) {
						String username = context.preferences.getUserName(module);
						String password = context.preferences.getPassword(module);
						context.forumManager.setCredentials(username, password);
					}
					context.forumManager.signIn(moduleId);
				}
				return true;

			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return false;
			}
		}

		@Override
		protected void onPreExecute() {
			try {
				// getView() can be null here; the resulting exception is logged and the load
				// proceeds without a visible spinner.
				getView().findViewById(R.id.progress)
						.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// The fragment may have been detached while the background work ran; building cards
			// then would call getString and theme lookups without a host, so the task stops here.
			if (!isAdded()) {
				return;
			}

			// account
			{
				AccountCard card = new AccountCard(context);
				card.A();

				// The first load attaches the card with setCard; later loads find a card already
				// present and take the other path.
				if (accountCardView.getCard() == null) {
					accountCardView.setCard(card);
				} else {
					accountCardView.a(card);
				}

				accountCardView.setVisibility(View.VISIBLE);
			}

			// forum
			{
				ForumInfoCard card = new ForumInfoCard(context);
				card.A();

				if (forumCardView.getCard() == null) {
					forumCardView.setCard(card);
				} else {
					forumCardView.a(card);
				}

				forumCardView.setVisibility(View.VISIBLE);

			}

			// animate
			try {
				// The spinner fades out instead of vanishing; FadeOutListener hides it once the
				// animation ends.
				if (getView() != null) {
					ProgressBar progressBar = getView()
							.findViewById(R.id.progress);
					Animation anim = AnimationUtils.loadAnimation(
							getActivity(), R.anim.fade_out_fast);
					anim.setAnimationListener(new FadeOutListener(progressBar));
					progressBar.startAnimation(anim);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

		}

		@Override
		protected void onCancelled() {
		}

	}

	/**
	 * Calls signOut for the module off the UI thread, then clears the username and password held
	 * by the forum manager whatever the sign-out returned.
	 */
	private final class SignOutTask extends BackgroundTask {

		private boolean loaded;

		@Override
		protected Object doInBackground() {
			// sign out
			loaded = context.forumManager.signOut(moduleId);

			context.forumManager.userName = null;
			context.forumManager.password = null;

			return null;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(Object result) {
			try {
				// After the detach check nothing further is done, so the screen is not rebuilt
				// when sign-out completes.
				if (!isAdded()) {
					return;
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				return;
			}
		}

		@Override
		protected void onCancelled() {

		}
	}

	/**
	 * A view animation does not change visibility by itself, so the bar would draw again when the
	 * fade ends; this listener sets it to GONE at that moment.
	 */
	final class FadeOutListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	@SuppressWarnings("serial")
	public final class AccountCard extends a_2 {
		private List<a_2.c> items;

		public final class AccountHeader extends it.gmariotti.cardslib.library.a.i {
			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Binds the header view: the avatar loads from avatarUrl, or from a theme-matched
			 * default drawable when the URL is empty, passing the view's current controller to the
			 * new one. Load errors are logged, so the title is still set.
			 */
			@Override
			public void a(View inflatedView) {
				if (inflatedView != null) {
					SimpleDraweeView headerImg = inflatedView
							.findViewById(R.id.card_header_ico);
					if (headerImg != null) {
						try {
							if (TextUtils.isEmpty(avatarUrl)) {
								// default image
								if (context.config.theme.PrimaryBgColor
										.equals("DARK")) {
									Uri uri = com.facebook.common.util.e.a(
											R.drawable.default_avatar_dark);
									com.facebook.drawee.c.b_2 builder = (com.facebook.drawee.a.a.d) com.facebook.drawee.a.a.b_2
											.a().a(ImageRequestBuilder.a(uri).a());
									builder.d_3 = false;
									headerImg
											.setController(((com.facebook.drawee.a.a.d) ((com.facebook.drawee.a.a.d) builder)
													.a(headerImg.getController())).c());
								} else {
									Uri uri = com.facebook.common.util.e.a(
											R.drawable.default_avatar_light);
									com.facebook.drawee.c.b_2 builder = (com.facebook.drawee.a.a.d) com.facebook.drawee.a.a.b_2
											.a().a(ImageRequestBuilder.a(uri).a());
									builder.d_3 = false;
									headerImg
											.setController(((com.facebook.drawee.a.a.d) ((com.facebook.drawee.a.a.d) builder)
													.a(headerImg.getController())).c());
								}
							} else {
								// has image
								Uri uri = Uri.parse(avatarUrl);
								com.facebook.drawee.c.b_2 builder = (com.facebook.drawee.a.a.d) com.facebook.drawee.a.a.b_2
										.a().a(ImageRequestBuilder.a(uri).a());
								builder.d_3 = false;
								headerImg
										.setController(((com.facebook.drawee.a.a.d) ((com.facebook.drawee.a.a.d) builder)
												.a(headerImg.getController())).c());
							}
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					}

					TextView mTitle = inflatedView
							.findViewById(R.id.card_header_title);
					if (mTitle != null) {
						// The title color follows the same DARK or light test as the layouts.
						mTitle.setText(A);
						// color
						if (context.config.theme.PrimaryBgColor
								.equals("DARK")) {
							mTitle.setTextColor(context.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							mTitle.setTextColor(context.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * The card reads the fragment's module when its header and rows are built.
		 */
		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			AccountHeader header = new AccountHeader(m());
			// Falls back to the generic account label when signed out or when the signed-in
			// account has an empty user name; in that case avatarUrl stays null and the default
			// avatar is shown.
			if (module.isSignedIn() && !TextUtils.isEmpty(module.account.userName)) {
				header.a(module.account.userName);
				header.avatarUrl = module.account.avatarUrl;

			} else {
				header.a(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		/**
		 * Rows are added in a fixed order. Example: signed out with signUpEnabled "1" gives Sign
		 * in, Sign up; signed in with messages enabled and conversations disabled gives Messages,
		 * Profile, Sign out.
		 */
		protected List<a_2.c> c() {

			items = new ArrayList<a_2.c>();

			// sign in
			if (!module.isSignedIn()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.sign_in);
				accountItem.type = "SIGNIN";
				accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountItem);
			}

			// sign up
			if (!module.isSignedIn() && module.forumConfig != null
					&& module.forumConfig.signUpEnabled != null
					&& module.forumConfig.signUpEnabled.equals("1")) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.sign_up);
				accountItem.type = "SIGNUP";
				accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountItem);
			}

			// message
			if (module.isSignedIn() && module.isMessageEnabled()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.messages);
				accountItem.type = "MESSAGE";
				accountItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(accountItem);
			}

			// conversation
			if (module.isSignedIn() && module.isConversationEnabled()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.conversations);
				accountItem.type = "CONVERSATION";
				accountItem.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(accountItem);
			}

			// profile
			if (module.isSignedIn()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.profile);
				accountItem.type = "PROFILE";
				accountItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(accountItem);
			}

			// sign out
			if (module.isSignedIn()) {
				AccountItem accountItem = new AccountItem(this);
				accountItem.label = getString(R.string.sign_out);
				accountItem.type = "SIGNOUT";
				accountItem.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(accountItem);
			}

			return items;
		}

		/**
		 * One row of the account card. Its type string decides where a tap leads, and label, value
		 * and iconRes fill the row view.
		 */
		public final class AccountItem extends a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String type;

			public AccountItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);

				// Every row gets the same tap handler, which compares the tapped row's type with
				// each known string in turn; a type with no match does nothing.
				a(new a_2.d() {

					@Override
					public void a(a_2.c card) {
						AccountItem account = (AccountItem) card;
						if (account.type.equals("MESSAGE")) {
							Intent intent = new Intent(context,
									ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);

						} else if (account.type
								.equals("CONVERSATION")) {
							Intent intent = new Intent(context,
									ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);

						} else if (account.type.equals("SETTINGS")) {
							Intent intent = new Intent(context,
									ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);

						} else if (account.type.equals("PEOPLE")) {
							Intent intent = new Intent(context,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);

						} else if (account.type.equals("PROFILE")) {
							// Sign-in state is checked again at tap time, because it can change
							// after the card was built and the profile extras read module.account.
							if (module.isSignedIn()) {
								Intent intent = new Intent(context,
										ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME",
										module.account.userName);
								intent.putExtra("ARG_USER_ID",
										module.account.userId);
								getActivity().startActivity(intent);
							}

						} else if (account.type.equals("SIGNIN")) {
							Intent intent = new Intent(context,
									ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started from the host activity with request
							// codes 3 and 7 respectively.
							getActivity().startActivityForResult(intent, 3);

						} else if (account.type.equals("SIGNUP")) {
							Intent intent = new Intent(context,
									ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);

						} else if (account.type.equals("SIGNOUT")) {
							new AlertDialog.Builder(getActivity())
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(
											getString(R.string.sign_out_prompt))
									.setPositiveButton(
											getString(R.string.yes),
											new DialogInterface.OnClickListener() {
												// Clears the in-memory account and the saved
												// username and password before the background
												// sign-out starts, so a later load finds no account
												// and reads empty stored credentials. The navigation
												// refresh runs at once, without waiting for the
												// task.
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													// clear
													module.account = null;
													context.preferences
															.setUserName(module,
																	null);
													context.preferences
															.setPassword(module,
																	null);
													new SignOutTask().execute();

													if (getActivity() instanceof MainActivity) {
														((MainActivity) getActivity())
																.refreshNavigation();
													}

												}
											})
									.setNegativeButton(getString(R.string.no),
											null).show();
						}
					}
				});
			}

		}

		/**
		 * Binds a row view: c() never assigns value, so the value column gets null text and shows
		 * empty.
		 */
		@Override
		public View a(a_2.c card, View convertView) {
			TextView mTitle = convertView
					.findViewById(R.id.row_label);
			TextView mValue = convertView
					.findViewById(R.id.row_value);
			ImageView imageView = convertView.findViewById(android.support.v4.R.id.icon);

			AccountItem accountItem = (AccountItem) card;
			mTitle.setText(accountItem.label);
			mValue.setText(accountItem.value);
			imageView.setImageResource(accountItem.iconRes);
			// Each row icon is tinted with alpha 200 of 255, about 78 percent opaque, and RGB 60,
			// 178, 239.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		/**
		 * Row layout is chosen by the same DARK or light theme test used elsewhere.
		 */
		@Override
		public int d() {
			if (context.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}

	@SuppressWarnings("serial")
	public final class ForumInfoCard extends a_2 {

		private List<a_2.c> items;

		public final class ForumInfoHeader extends it.gmariotti.cardslib.library.a.i {

			public String avatarUrl;

			public ForumInfoHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * Unlike the account header there is no default image: an empty avatarUrl hides the
			 * icon view entirely.
			 */
			@Override
			public void a(View inflatedView) {
				if (inflatedView != null) {
					SimpleDraweeView headerImg = inflatedView
							.findViewById(R.id.card_header_ico);
					if (headerImg != null) {
						if (!TextUtils.isEmpty(avatarUrl)) {
							try {
								Uri uri = Uri.parse(avatarUrl);
								com.facebook.drawee.c.b_2 builder = (com.facebook.drawee.a.a.d) com.facebook.drawee.a.a.b_2
										.a().a(ImageRequestBuilder.a(uri).a());
								builder.d_3 = false;
								headerImg
										.setController(((com.facebook.drawee.a.a.d) ((com.facebook.drawee.a.a.d) builder)
												.a(headerImg.getController()))
												.c());
							} catch (Exception ex) {
								ErrorLogger.log(ex);
							}
						} else {
							headerImg.setVisibility(View.GONE);
						}
					}

					TextView mTitle = inflatedView
							.findViewById(R.id.card_header_title);
					if (mTitle != null) {
						mTitle.setText(A);
						// color
						if (context.config.theme.PrimaryBgColor
								.equals("DARK")) {
							mTitle.setTextColor(context.getResources().getColor(
									R.color.theme_dark_title));
						} else {
							mTitle.setTextColor(context.getResources().getColor(
									R.color.theme_light_title));
						}
					}
				}
			}
		}

		public ForumInfoCard(Context context) {
			super(context);
		}

		@Override
		protected it.gmariotti.cardslib.library.a.i a() {
			// avatarUrl is never set on this header, so binding takes the hidden-icon branch.
			ForumInfoHeader header = new ForumInfoHeader(m());
			header.a(getString(R.string.forum));
			return header;
		}

		@Override
		protected void b() {
			a(false);
		}

		protected List<a_2.c> c() {
			items = new ArrayList<a_2.c>();

			// people
			if (module.forumConfig != null
					&& !module.isMemberListDisabled()
					&& ((module.forumConfig.guestViewMembers != null && module.forumConfig.guestViewMembers
							.equals("1")) || module.isSignedIn())) {
				ForumInfoItem forumInfoItem = new ForumInfoItem(this);
				forumInfoItem.label = getString(R.string.people);
				forumInfoItem.type = "PEOPLE";
				forumInfoItem.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(forumInfoItem);
			}

			// statistics
			{
				ForumInfoItem forumInfoItem = new ForumInfoItem(this);
				forumInfoItem.label = getString(R.string.statistics);
				forumInfoItem.type = "STATISTICS";
				forumInfoItem.iconRes = R.drawable.ic_view_list_grey600_18dp;
				items.add(forumInfoItem);
			}

			return items;
		}

		public final class ForumInfoItem extends a_2.a_3 {
			public String label;
			public String value;
			public int iconRes;
			public String type;

			public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 card) {
				super(card);

				// Dispatches on the row type; only STATISTICS and PEOPLE open an activity.
				a(new a_2.d() {

					@Override
					public void a(a_2.c card) {
						ForumInfoItem forumInfo = (ForumInfoItem) card;

						if (forumInfo.type.equals("STATISTICS")) {
							Intent intent = new Intent(context,
									ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);

						} else if (forumInfo.type.equals("PEOPLE")) {
							Intent intent = new Intent(context,
									ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);

						}
					}
				});
			}

		}

		/**
		 * Same binding and icon tint as the account card's rows; value is left unset by c(), so it
		 * shows empty.
		 */
		@Override
		public View a(a_2.c card, View convertView) {
			TextView mTitle = convertView
					.findViewById(R.id.row_label);
			TextView mValue = convertView
					.findViewById(R.id.row_value);
			ImageView imageView = convertView.findViewById(android.support.v4.R.id.icon);

			ForumInfoItem forumInfoItem = (ForumInfoItem) card;
			mTitle.setText(forumInfoItem.label);
			mValue.setText(forumInfoItem.value);
			imageView.setImageResource(forumInfoItem.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));
			return convertView;
		}

		@Override
		public int d() {
			if (context.config.theme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Returning true marks the query as handled here, so the search view does not fire its own
		// search intent. Collapsing the item closes the search field after launch.
		Intent intent = new Intent(context, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		searchMenuItem.collapseActionView();
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// False leaves text-change handling to the search view; typing does nothing here.
		return false;
	}

	@Override
	public boolean onClose() {
		// False lets the search view clear and collapse as usual when closed.
		return false;
	}
}

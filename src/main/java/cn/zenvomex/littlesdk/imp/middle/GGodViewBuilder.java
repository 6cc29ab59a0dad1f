/*
 * Maps a numeric function code in a launch Bundle to the screen object that a ContainerActivity
 * hosts. create reads Constants.FUNCTION_CODE and builds one view from the switch. Each view gets
 * both the activity and the whole bundle, so it can read its own extras. Codes with no case give
 * callers null.
 */
package cn.zenvomex.littlesdk.imp.middle;

import android.os.Bundle;

import cn.zenvomex.littlesdk.activity.ContainerActivity;
import cn.zenvomex.littlesdk.imp.middle.common.Constants;
import cn.zenvomex.littlesdk.imp.middle.view.AccountIdentityView;
import cn.zenvomex.littlesdk.imp.middle.view.AppView;
import cn.zenvomex.littlesdk.imp.middle.view.BindEmailView;
import cn.zenvomex.littlesdk.imp.middle.view.BindIdentityView;
import cn.zenvomex.littlesdk.imp.middle.view.BindPhoneView;
import cn.zenvomex.littlesdk.imp.middle.view.ChangePasswordView;
import cn.zenvomex.littlesdk.imp.middle.view.FindPasswordView;
import cn.zenvomex.littlesdk.imp.middle.view.GameView;
import cn.zenvomex.littlesdk.imp.middle.view.LoginView;
import cn.zenvomex.littlesdk.imp.middle.view.MoreGame;
import cn.zenvomex.littlesdk.imp.middle.view.NewsView;
import cn.zenvomex.littlesdk.imp.middle.view.QuickLoginView;
import cn.zenvomex.littlesdk.imp.middle.view.RegisterView;
import cn.zenvomex.littlesdk.imp.middle.view.RgzzView;
import cn.zenvomex.littlesdk.imp.middle.view.SettingView;
import cn.zenvomex.littlesdk.imp.middle.view.SjxyWebView;
import cn.zenvomex.littlesdk.imp.middle.view.TouristView;
import cn.zenvomex.littlesdk.imp.middle.view.WYPayView;
import cn.zenvomex.littlesdk.interfaces.IContainerView;
import cn.zenvomex.littlesdk.interfaces.IViewBuilder;

public class GGodViewBuilder implements IViewBuilder {

	public GGodViewBuilder() {

	}

	@Override
	public IContainerView create(ContainerActivity ctx, Bundle bundle) {
		IContainerView view = null;
		// Bundle.getInt returns 0 when the key is absent, and no case matches 0, so such a bundle
		// yields null; a null bundle throws here instead.
		int function = bundle.getInt(Constants.FUNCTION_CODE);
		switch (function) {
		case Constants.FUNC_CODE_LOGIN:
			view = new LoginView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_QUICK_LOGIN:
			view = new QuickLoginView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_TOURIST:
			view = new TouristView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_REGISTER:
			view = new RegisterView(ctx, bundle);
			break;
		// Both FUNC_CODE_PAY (3) and FUNC_CODE_WYPAY (21) open WYPayView.
		case Constants.FUNC_CODE_PAY:
			view = new WYPayView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_CHANGE_PASSWORD:
			view = new ChangePasswordView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_FIND_PASSWORD:
			view = new FindPasswordView(ctx, bundle);
			break;
		// FUNC_CODE_INFO (8) opens SettingView, while FUNC_CODE_SETTINGS (4) and
		// FUNC_CODE_NOSETTINGS (5) have no case and fall through to default.
		case Constants.FUNC_CODE_INFO:
			view = new SettingView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_BIND_PHONE:
			view = new BindPhoneView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_NEWS:
			view = new NewsView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_GAMES:
			view = new AppView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_GAME_INFO:
			view = new GameView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_RGZZ:
			view = new RgzzView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_BIND_EMIAL:
			view = new BindEmailView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_MOREGAME:
			view = new MoreGame(ctx, bundle);
			break;
		case Constants.FUNC_CODE_BIND_IDENTITY:
			view = new BindIdentityView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_SJXY_WEBVIEW:
			view = new SjxyWebView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_SJXY_IDENTITY:
			view = new AccountIdentityView(ctx, bundle);
			break;
		case Constants.FUNC_CODE_WYPAY:
			view = new WYPayView(ctx, bundle);
			break;
		// Unknown codes leave view null; for example, a bundle with FUNCTION_CODE 4 returns null.
		default:
			break;
		}
		// A new view instance is built on every call; nothing is cached between calls.
		return view;
	}

}

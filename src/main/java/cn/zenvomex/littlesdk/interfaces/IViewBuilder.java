/*
 * Factory that a ContainerActivity uses to build the IContainerView it shows, given a Bundle.
 */
package cn.zenvomex.littlesdk.interfaces;

import android.os.Bundle;

import cn.zenvomex.littlesdk.activity.ContainerActivity;

public interface IViewBuilder {

	IContainerView create(ContainerActivity ctx, Bundle bundle);
}

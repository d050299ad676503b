/*
 * Adapts a list of group titles and a SparseArray of JSONArrays of product JSONObjects, keyed by
 * group position, to an expandable list. Group rows show the title and an arrow that points down
 * when the group is expanded. Child rows show a product name, a price built from the product's buy
 * field, and an icon and description chosen by keywords in the name or the group title. The prefix
 * passed in is put in front of "name" and "buy" to form the JSON keys. It also decides whether
 * names are trimmed and which price format is used. Both row kinds reuse recycled views through a
 * holder kept as the view's tag.
 */
package com.fenlevo.client.basicView;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import com.fenlevo.client.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductExpandAdapter extends BaseExpandableListAdapter {
	/**
	 * Created once from the activity and used to inflate both row layouts.
	 */
	LayoutInflater mInflater;
	/**
	 * Each element must be a String, since both group binding and child binding cast it; its size
	 * is the group count.
	 */
	public List group = null;
	/**
	 * Maps a group position to that group's JSONArray of products; a position with no entry has
	 * zero children.
	 */
	public SparseArray child = null;
	Activity activity;
	// 类型
	private String mPrefix = null;
	/**
	 * Text of the last group row bound; set only in getGroupView.
	 */
	private String nameStr = null;

	/**
	 * Keeps references to the caller's list and array rather than copies, so later changes to them
	 * show up the next time rows are bound.
	 */
	public ProductExpandAdapter(Activity activity, List group,
			SparseArray child, String prefix) {
		this.activity = activity;
		mInflater = LayoutInflater.from(this.activity);
		this.group = group;
		this.child = child;
		this.mPrefix = prefix;
	}

	/**
	 * Returns the product at that index, or null when the group has no array or the lookup throws
	 * JSONException.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if (child.get(groupPosition) != null) {
			try {
				JSONArray item = (JSONArray) child.get(groupPosition);
				return item.get(childPosition);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		ChildViewHolder holder;
		
		// A fresh row is inflated without a parent and its views are looked up once and stored in
		// the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.child_view, null);
			holder = new ChildViewHolder();
			holder.text = (TextView) view.findViewById(R.id.name);
			holder.ivProduct = (ImageView) view
					.findViewById(R.id.product_icon);
			holder.price = (TextView) view
					.findViewById(R.id.price);
			holder.price_unit = (TextView) view
					.findViewById(R.id.price_unit);
			holder.action = (TextView) view.findViewById(R.id.action);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			
			holder.tvDescribe = (TextView) view.findViewById(R.id.describe);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ChildViewHolder) view.getTag();
		}
		// 显示主机名称
		String name = "";
		// If the name cannot be read it stays "", so a recycled row shows no stale name, and none
		// of the name keywords below can match; only the group-title checks can still set an icon.
		try {
			JSONArray item = (JSONArray) child.get(groupPosition);
			JSONObject product = (JSONObject) item.get(childPosition);
			name = product.getString(mPrefix + "name");
			System.out.println(name + "   name ");
			// Cloud names are comma separated and the second part is shown; a name without a comma
			// is shown whole.
			if ("cloud".equals(mPrefix)) {
				// For example "a,b" shows "b" and "a" shows "a"; split drops trailing empty parts,
				// so "a," gives one part and is shown unchanged.
				String[] parts = name.split(",");
				name = parts.length > 1 ? parts[1] : name;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		holder.text.setText(name);
		
		// 显示价格buy
		String buyStr = "";
		String price = "";
		try {
			JSONArray item = (JSONArray) child.get(groupPosition);
			JSONObject product = (JSONObject) item.get(childPosition);
			buyStr = product.getString(mPrefix + "buy");
			if (buyStr != null) {
				// Only the first ';'-separated entry is used, read as "count,price"; for example
				// "1,100;12,1000" uses only "1,100".
				String[] buysArray = buyStr.split(";");
				if (buysArray != null && buysArray.length > 0) {
					String priceFormat;
					// The "vps" prefix picks one format resource and every other prefix picks the
					// other; both are given the same two arguments.
					if ("vps".equals(mPrefix)) {
						priceFormat = activity
							.getString(R.string.detail_unit_price_st);
					} else {
						priceFormat = activity
							.getString(R.string.detail_unit_price_nd);
					}
					String[] priceArray = buysArray[0].split(",");
					if (priceArray != null && priceArray.length > 1) {
						// The price goes first and the count second, with a count of "1" passed as
						// ""; so "1,100" gives format(f, "100", "") and "12,100" gives format(f,
						// "100", "12").
						price = String
							.format(priceFormat, priceArray[1],
								"1".equals(priceArray[0])
											? ""
											: priceArray[0]);
					} else if (priceArray != null) {
						// An entry with no comma, such as "100", is taken as a bare price with an
						// empty count.
						price = String.format(priceFormat,
								priceArray[0],"");
					} else {
						price = buysArray[0];
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.price.setText(price);
		
		// Checks run in order and the first match wins, so a broader word must stay below a
		// narrower one ("海外商务" before "商务", "智能建站" after "znjzhw"). A recycled row first loses
		// the icon and description of the product it showed before, as a branch may set neither.
		holder.ivProduct.setBackgroundResource(0);
		holder.tvDescribe.setText("");
		// The cloud branches below read the name of the child's own group.
		String groupName = (String) group.get(groupPosition);
		// contains is case-sensitive, which is why "mssql" and "MsSQL" are separate checks with
		// different icons, and why "mysql" and "MySQL" are both tested.
		if (name.contains("短信")) {
			// 短信
			holder.ivProduct.setBackgroundResource(R.drawable.single_dx);
		} else if (name.contains("mssql")) {
			// mysql标准数据库
			holder.ivProduct.setBackgroundResource(R.drawable.mysql_biao);
			holder.tvDescribe
					.setText("您可以使用 HTTP来向MYSQL数据库发送查询、 对数据库中存储的文档执行全文搜索，以及通过 Web访问和控制多维数据。");
		} else if (name.contains("MsSQL")) {
			// mysql标准数据库
			holder.ivProduct.setBackgroundResource(R.drawable.mysql_jing);
			holder.tvDescribe
					.setText("您可以使用 HTTP来向MYSQL数据库发送查询、 对数据库中存储的文档执行全文搜索，以及通过 Web访问和控制多维数据。");
		} else if (name.contains("mysql") || name.contains("MySQL")) {
			// mysql
			holder.ivProduct
					.setBackgroundResource(R.drawable.single_mysql_data_bt);
			holder.tvDescribe
					.setText("您可以使用 HTTP来向MYSQL数据库发送查询、 对数据库中存储的文档执行全文搜索，以及通过 Web访问和控制多维数据。");
		} else if (name.contains("anxinG")) {
			// 安心G邮
			holder.ivProduct.setBackgroundResource(R.drawable.go_anxin_g);
			holder.tvDescribe.setText("超大空间、超大附件、双线机房、南北无阻！");
		}
		else if (name.contains("企业邮局")) {
			holder.ivProduct.setBackgroundResource(R.drawable.single_ent_post);
			holder.tvDescribe.setText("超大空间、超大附件、双线机房、南北无阻！");
		} 
		else if (name.contains("标准建站-标准版")
				|| name.contains("标准建站-高级版") || name.contains("znjzcl")) {
			// 标准建站
			holder.ivProduct.setBackgroundResource(R.drawable.single_zjzc);
		} else if (name.contains("znjzhw")) {
			// 香港智能建站
			holder.ivProduct.setBackgroundResource(R.drawable.single_zn_wy);
			holder.tvDescribe
					.setText("香港顶级IDC机房，无需备案，千套精美模板，不断增加新品，操作更简单，功能更全，体验更人性，更快被收录");
		} else if (name.contains("智能建站")) {
			// 智能建站
			holder.ivProduct.setBackgroundResource(R.drawable.single_znjz);
			holder.tvDescribe
					.setText("千套精美模板，不断增加新品，操作更简单，功能更全，体验更人性，更快被收录");
		} else if (name.contains("vps1") || name.contains("vps2")
				|| name.contains("vps3")) {

			holder.ivProduct.setBackgroundResource(R.drawable.avps_bt);

			holder.tvDescribe
					.setText("无限IIS,自由安装组件，采用世界领先VPS虚拟化软件，无限虚拟主机、企业邮局、数据库、FTP账号");
		} else if (name.contains("vpshk")) {
			// vps香港
			holder.ivProduct.setBackgroundResource(R.drawable.foreign_hk);
			holder.tvDescribe
					.setText("无需备案,香港vps全球拓展首选,针对谷歌做SEO,无限IIS,自由安装组件，采用世界领先VPS虚拟化软件，无限虚拟主机、企业邮局、数据库、FTP账号");
		} else if (name.contains("海外入门") || name.contains("海外商务")
				|| name.contains("海外增强") || name.contains("海外门户")) {
			holder.ivProduct.setBackgroundResource(R.drawable.foreign_data);
			holder.tvDescribe.setText("稳定快速,无需备案");
		} else if (name.contains("Linux")) {
			// linux
			holder.ivProduct.setBackgroundResource(R.drawable.linuxhost_100_bt);
			holder.tvDescribe
					.setText("PHP网站程序的首选，全面提升PHP性能，基于企业级Linux操作系统，安全、稳定、高效");
		} else if (name.contains("商务")) {
			// 商务
			holder.ivProduct.setBackgroundResource(R.drawable.shangwu);
			holder.tvDescribe
					.setText("示例网络第8代虚拟主机平台，全面采用双路八核16线程CPU、16G内存超性能服务器 ，企业首选");
		} else if (name.contains("门户")) {
			// 门户
			holder.ivProduct.setBackgroundResource(R.drawable.menhu);
			holder.tvDescribe
					.setText("国内功能最强最专业的虚拟主机平台，各大程序提供商强力推荐！门户首选");
		} else if (name.contains("入门")) {
			// 入门
			holder.ivProduct.setBackgroundResource(R.drawable.remen);
			holder.tvDescribe
					.setText("示例网络第8代虚拟主机平台，全面采用双路八核16线程CPU、16G内存超性能服务器，入门主机 叩门砖");

		} else if (name.contains("双线")) {
			// 双线
			holder.ivProduct.setBackgroundResource(R.drawable.shuangxian);
		} else if (name.contains("phpwind") || name.contains("Discuz")
				|| name.contains("论坛通用主机") || name.contains("论坛")) {
			// 论坛
			holder.ivProduct.setBackgroundResource(R.drawable.luntan);
			holder.tvDescribe
					.setText("针对论坛程序特别优化，支持各类流行论坛程序并提供免费预安装");

		} else if (name.contains("shop") || name.contains("Shop")
				|| name.contains("网店")) {
			holder.ivProduct.setBackgroundResource(R.drawable.store);
			holder.tvDescribe.setText("专为网络商店定制 免费提供各类常用网店程序预安装");

		} else if (name.contains("JSP")) {
			// JSP
			holder.ivProduct.setBackgroundResource(R.drawable.gold_51_bt);
			holder.tvDescribe
					.setText("国内功能最强最专业的虚拟主机平台，各大程序提供商强力推荐！");
		} else if (name.contains("学生型")) {
			holder.ivProduct.setBackgroundResource(R.drawable.xuesheng);
			holder.tvDescribe
					.setText("示例网络第8代虚拟主机平台，全面采用双路八核16线程CPU、16G内存超性能服务器");
		} else if (name.contains("增强型")) {
			holder.ivProduct.setBackgroundResource(R.drawable.zengqiang);
			holder.tvDescribe
					.setText("示例网络第8代虚拟主机平台，全面采用双路八核16线程CPU、16G内存超性能服务器");
		} else if (name.contains("团购")) {
			holder.ivProduct.setBackgroundResource(R.drawable.tuangou);
			holder.tvDescribe
					.setText("专为团购应用程序设计，针对团购程序特别优化，免费提供预安装");
		} else if (name.contains("博客")) {
			holder.ivProduct.setBackgroundResource(R.drawable.boke);
			holder.tvDescribe.setText("完美支持各类常用博客程序及相关插件，免费提供预安装");
		} else if (name.contains("cms") || name.contains("CMS")) {
			holder.ivProduct.setBackgroundResource(R.drawable.cms);
			holder.tvDescribe.setText("针对CMS程序特点定制，免费提供各类常用CMS程序预安装");

		} else if (groupName.contains("创业型云主机")) {
			holder.ivProduct.setBackgroundResource(R.drawable.cloud_single);
			holder.tvDescribe
					.setText("处理器：英特尔(R)至强(R)E5620 2.40GHz(单核)\n内存：2G \n存储：80G硬盘+80G(快照备份)");
		}

		else if (groupName.contains("标准型云主机")) {
			holder.ivProduct.setBackgroundResource(R.drawable.cloud_second);
			holder.tvDescribe
					.setText("处理器：英特尔(R)至强(R)E5620 2.40GHz(双核)\n内存：4G \n存储：80G硬盘+80G(快照备份)");
		} else if (groupName.contains("发展型云主机")) {
			holder.ivProduct.setBackgroundResource(R.drawable.cloud_
					);
			holder.tvDescribe
					.setText("处理器：英特尔(R)至强(R)E5620 2.40GHz(4核)\n内存：8G \n存储：80G硬盘+80G(快照备份)");
		} else if (groupName.contains("企业型云主机")) {
			holder.ivProduct.setBackgroundResource(R.drawable.cloud_endorse);
			holder.tvDescribe
					.setText("处理器：英特尔(R)至强(R)E5620 2.40GHz(8核)\n内存：12G \n存储：80G硬盘+80G(快照备份)");
		}

		// A row that matched no branch keeps the cleared icon and empty description set above.
		return view;
	}

	/**
	 * Returns 0 when the group has no array in the SparseArray.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		if (child.get(groupPosition) != null) {
			JSONArray item = (JSONArray) child.get(groupPosition);
			return item.length();
		} else
			return 0;
	}

	/**
	 * Returns the title itself, the same String the group row shows.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return group.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return group.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View view;
		GroupViewHolder holder;

		// Group rows are recycled the same way as child rows, with their holder kept in the tag.
		if (convertView == null) {
			view = mInflater.inflate(R.layout.group_view, null);
			holder = new GroupViewHolder();
			holder.text = (TextView) view.findViewById(R.id.name);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GroupViewHolder) view.getTag();
		}
		// Must be a String; any other element type throws ClassCastException.
		nameStr = (String) group.get(groupPosition);
		holder.text.setText(nameStr);

		// The arrow is set on every bind, so a recycled row never keeps the direction of the group
		// it showed before.
		if (isExpanded) {
			holder.icon.setBackgroundResource(R.drawable.icon_item_arrow_down);
		} else {
			holder.icon
					.setBackgroundResource(R.drawable.icon_item_arrow_right);
		}
		return view;
	}

	/**
	 * Ids are positional, so they are not stable across changes to the data.
	 */
	@Override
	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Every child reports as selectable, so child clicks reach the list's click listener.
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Nothing to update on collapse; the arrow follows isExpanded the next time the group row is
	 * bound.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
	}

	/**
	 * Nothing to update on expand for the same reason; the arrow is redrawn when the row is bound.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
	}
}

/*
 * Shows one of three fixed help texts in a title-less screen, chosen by the string extra "sss" on
 * the starting intent. The texts are an introduction to the repair service, a flowchart of the
 * repair-request process drawn with arrows, and the commitments made by listed repair providers.
 * The choice is read once in onCreate, so showing another text needs a fresh start of the
 * activity.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class HelpCenterActivity extends Activity {
	private TextView tv_show_help;
	Intent getIntent;
	String sss;
	String str_introduce="报修一站通简介：\n\n报修一站通主要帮助上海市民解决以下产品维修难的问题：\n\n1. 各类水货产品；\n\n" +
			"2. 各类“无主”产品（生产厂家已倒闭/品牌已退市）；\n\n3. 超过“三包”期限或“三包”凭证丢失的家电及数码产品；\n\n" +
			"4. 不属保修范围的故障修理（如人为损坏、手机进水等）及保养（如空调清洗等）；\n\n5. 家具、乐器、门窗、保健器材等" +
			"长期使用但保修时间相对较短的产品；\n\n6. 其它难以找到维修网点的各种物件。";
	/**
	 * The arrows are lined up with runs of spaces, so changed wording or a different font or width
	 * in the text view can shift them away from the steps they join.
	 */
	String str_line="报修一站通报修流程：\n\n用户产品出现故障\n" +
			"                                         ↓\n" +
			"在报修平台www.repair-hub.example发布维修需求，或拨打维修热线400-000-0000，说明故障情况\n" +
			"                                         ↓\n" +
			"通过对所需维修技能以及所在区域的匹配，维修需求会以短信/app的方式推送给合适的维修商。维修商也可主动在报修平台上查找需求并接单\n" +
			"                                         ↓\n" +
			"基于对用户故障的理解，各个维修商对该维修需求进行投标报价，可能是明确的价格，也可能是”需先检测才能确定维修金额“\n" +
			"                                         ↓\n" +
			"通过比较相关资质信息，历史维修记录以及评价，用户从已投标的服务商中做出选择\n" +
			"             ↓                                                 ↓\n" +
			"已有明确维修金额                    需检测才能确定维修金额\n" +
			"             ↓                                                 ↓ \n" +
			"按照选中维修商                               维修商检测后\n" +
			"的报价完成支付                               确定维修金额\n" +
			"                                          ↓\n" +
			"维修商对产品进行维修，排除故障\n" +
			"                                          ↓\n" +
			"用户确认故障已排除后，维修商才可以收款\n" +
			"                                          ↓\n" +
			"维修双方在维修完成后均可对对方评价";
	String str_chengnuo="入驻报修一站通平台的维修服务商家承诺:\n\n1. 为用户提供正式维修前，为确定故障的检测/上门检测免收检测费/上门费；\n\n" +
			"2. 维修费用有明细标价，支持报修一站通平台/支付宝担保交易；\n\n3. 确保维修质量，维修后出现同一故障提供三个月保修期；\n\n" +
			"4. 严把配件质量关，杜绝假冒伪劣配件，更换旧件返还客户；\n\n5. 如与用户产生纠纷，接受报修一站通平台/支付宝方面的调解处理。";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除程序的标题栏
		setContentView(R.layout.help_center_activity);
		tv_show_help=(TextView)findViewById(R.id.tv_show_help);
		 getIntent=getIntent();
		 sss=getIntent.getStringExtra("sss");
		 // Matching is exact and case-sensitive against "introduce", "line" and "chengnuo". Any
		 // other value leaves the text view showing whatever the layout gives it.
		 if(sss.equals("introduce")){
			 tv_show_help.setText(str_introduce);
		 }
		 else if(sss.equals("line")){
			 tv_show_help.setText(str_line);
		 }
		 else if(sss.equals("chengnuo")){
			 tv_show_help.setText(str_chengnuo);
		 }
	}

}

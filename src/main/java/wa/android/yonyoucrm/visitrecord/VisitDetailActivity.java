/*
 * Shows one visit record in the common-form detail screen. beforeInitView reads the launching
 * intent's extras, builds a VisitCfDetailProvider that maps the getDetail action to the intent's
 * detailaction, and sets the title and buttons. getdetailData then shows the progress dialog and
 * asks that provider for the record.
 */
package wa.android.yonyoucrm.visitrecord;

import java.util.HashMap;
import java.util.Map;

import wa.android.libs.commonform.data.FunInfoVO;
import wa.android.libs.viewcf.activity.CFDetailActivity;
import wa.android.yonyoucrm.visitrecord.provider.VisitCfDetailProvider;

public class VisitDetailActivity extends CFDetailActivity
{
	private String sub_id = "";
	private String funcode = "";
	private String sub_type;
	private VisitCfDetailProvider provider;
	private static final String ISEDIT = "isedit";
	
	@Override
	protected void deleteDetal()
	{

	}
	

	@Override
	protected void beforeInitView()
	{
		funInfo = (FunInfoVO)this.getIntent().getSerializableExtra("funinfo");
		funcode = this.getIntent().getStringExtra("funcode");
		sub_id = this.getIntent().getStringExtra("sub_id");
		miantype = this.getIntent().getStringExtra("type");
		sub_type = this.getIntent().getStringExtra("sub_type");
		componentid = "WA00053";
		String detailaction = this.getIntent().getStringExtra("detailaction");
		Map<String, String> map = new HashMap<String, String>();
		map.put("getDetail", detailaction);
		provider = new VisitCfDetailProvider(this, handler, componentid, map, funInfo);
		// The fixed detail title is used when the intent carries no title extra.
		this.setTitleStr(this.getIntent().getStringExtra("title") == null ? "详情" : this.getIntent().getStringExtra("title"));
		boolean isedit = this.getIntent().getBooleanExtra(ISEDIT, false);
		// A missing isedit extra counts as false, so setIsNeedRbtn and setIsNeedDbtn are switched
		// together by this one flag, while the left button and refresh are on in both cases.
		if(isedit)
		{
			this.setIsNeedRbtn(true);
			this.setIsNeedDbtn(true);
		}
		else
		{
			this.setIsNeedRbtn(false);
			this.setIsNeedDbtn(false);
		}
		this.setIsNeedLbtn(true);
		this.setIsNeedRefresh(true);
		this.setActivityAfterDelete(VisitDetailActivity.class);
	}

	@Override
	protected void getdetailData()
	{
		this.progressDlg.show();
		// A missing isvisit extra counts as true, so by default the visit call uses the inherited
		// billid with miantype; only an explicit false uses the sub_type, sub_id and funcode
		// lookup.
		if(this.getIntent().getBooleanExtra("isvisit", true))
			provider.getCFDetailVisit(billid, miantype);
		else
			provider.getCFDetail(billid, sub_type, sub_id, funcode);
	}
}

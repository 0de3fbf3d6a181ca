/*
 * Tests CandidateDetailPageHelper on form views of the candidate detail page, with the resumes
 * fixture loaded and user 7 as context. Header tests call setHeaderInfo with a standard resume id,
 * then read the filled data entity and the photo control back. Recipient tests fill the grid, or
 * trim a recipient list kept as JSON in the page cache. The removal test opens the detail view
 * from a sending page whose cache holds a serialized ISendMessage, so the helper can call back
 * through RecipientCountMessage after trimming.
 */
package kd.tsc.tsirm.business.domain.stdrsm.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.alibaba.fastjson.JSON;

import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.IFormView;
import kd.bos.form.control.Image;
import kd.bos.orm.store.DataFileLoader;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.pojo.Recipient;
import kd.tsc.tsirm.business.domain.stdrsm.sendmessage.service.ISendMessage;

class CandidateDetailPageHelperTest {

    /**
     * Form id shared by the plain detail views and by the page shown from the sending page.
     */
    private static final String FORM = "tsirm_candidatedetail";

    @BeforeEach
    void load() throws Exception {
        DataFileLoader.load(Paths.get("src/test/resources/rsm/resumes.json"));
        RequestContext.create(7L);
    }

    @Test
    void headerShowsResumeCvPhotoAndCurrentJob() {
        FormView view = detailView();

        // Standard resume 7 has a CV and a current job, so every header field is filled. Work
        // experience is rendered as years and months, and the relative photo path becomes a full
        // URL.
        CandidateDetailPageHelper.setHeaderInfo(view, 7L);

        DynamicObject data = view.getModel().getDataEntity();
        assertEquals("Li Lei", data.getString("fullname"));
        assertEquals("3年2个月", data.getString("workexp"));
        assertEquals("Master", data.getString("highestedu"));
        assertEquals("E3001", data.getString("employeenum"));
        assertEquals("Acme", data.getString("company"));
        assertEquals("Engineer", data.getString("recentposition"));
        assertEquals("http://localhost/images/photos/lilei.png", ((Image) view.getControl("photo")).getUrl());
        // The apply-position area is hidden for this header.
        assertFalse(view.getVisible("applypositionflex"));
    }

    @Test
    void headerWithoutCvOrPrimaryJobKeepsDefaults() {
        FormView view = detailView();

        // Standard resume 8 has no CV or primary job. Missing values become empty strings, the
        // company is still filled, and the photo falls back to the default image.
        CandidateDetailPageHelper.setHeaderInfo(view, 8L);

        DynamicObject data = view.getModel().getDataEntity();
        assertEquals("5个月", data.getString("workexp"));
        assertEquals("", data.getString("highestedu"));
        assertEquals("", data.getString("employeenum"));
        assertEquals("Beta", data.getString("company"));
        assertEquals("", data.getString("recentposition"));
        assertEquals("/images/pc/emotion/default_person_82_82.png", ((Image) view.getControl("photo")).getUrl());
    }

    @Test
    void recipientGridGetsOneRowPerRecipient() {
        FormView view = detailView();

        // One grid row per recipient. A photo path is made absolute, while a null photo is stored
        // as null.
        CandidateDetailPageHelper.setRecipientInfo(Arrays.asList(recipient(7L, "Li Lei", "/photos/lilei.png"),
                recipient(8L, "Han Mei", null)), view.getModel());

        List<DynamicObject> rows = view.getModel().getDataEntity().getDynamicObjectCollection("entryentity");
        assertEquals(Arrays.asList("7:Li Lei:http://localhost/images/photos/lilei.png", "8:Han Mei:null"), rows.stream()
                .map(r -> r.getLong("id") + ":" + r.getString("name") + ":" + r.getString("picturefield")).collect(Collectors.toList()));
    }

    @Test
    void removingARecipientRewritesTheCacheAndTellsTheSendingPage() {
        FormView sendingPage = new FormView("tsirm_stdrsm");
        // The sending page's cache holds the message object as Base64, and the helper calls it
        // after a removal.
        sendingPage.getPageCache().put("isendmessage", SerializationUtils.serializeToBase64(new RecipientCountMessage()));
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(FORM);
        // The detail view is opened from the sending page and then fetched by its page id.
        sendingPage.showForm(parameter);
        IFormView view = sendingPage.getView(parameter.getPageId());
        view.getPageCache().put("recipients", JSON.toJSONString(Arrays.asList(recipient(7L, "Li Lei", null),
                recipient(8L, "Han Mei", null), recipient(9L, "Kate", null))));

        // Index 1 removes the second recipient; the call returns the 2 left, and the message
        // object then writes "2 recipients" into this view's cache.
        assertEquals(2, CandidateDetailPageHelper.refreshStdRsmCache(view, 1));

        assertEquals(Arrays.asList("Li Lei", "Kate"), JSON.parseArray(view.getPageCache().get("recipients"), Recipient.class)
                .stream().map(Recipient::getName).collect(Collectors.toList()));
        // The cache also records the new size and the changed field name.
        assertEquals("2", view.getPageCache().get("recipientsSize"));
        assertEquals("candidate", view.getPageCache().get("dataChangedFields"));
        assertEquals("2 recipients", view.getPageCache().get("variables"));
    }

    @Test
    void currentPrimaryJobsOfSeveralResumes() {
        // Resumes 7 and 8 yield a single current primary job, row 72; an empty id list gives an
        // empty array.
        assertEquals(Collections.singletonList(72L), Arrays.stream(CandidateDetailPageHelper.getStdPosOrgRel(Arrays.asList(7L, 8L)))
                .map(r -> r.getLong("id")).collect(Collectors.toList()));
        assertEquals(0, CandidateDetailPageHelper.getStdPosOrgRel(Collections.emptyList()).length);
    }

    private static FormView detailView() {
        FormView view = new FormView(FORM);
        // The header code sets the photo on an Image control keyed photo, so the view needs one.
        view.addControl(new Image("photo"));
        return view;
    }

    private static Recipient recipient(long id, String name, String photo) {
        Recipient recipient = new Recipient();
        recipient.setId(id);
        recipient.setName(name);
        recipient.setPhoto(photo);
        return recipient;
    }

    /** The sending page's part: refreshes its variable from the recipients left on the page. */
    static class RecipientCountMessage implements ISendMessage {

        /**
         * Fixed because the object is serialized into the sending page's cache and read back from
         * there.
         */
        private static final long serialVersionUID = 1L;

        @Override
        public void updateVariable(IFormView view) {
            // Counts the recipients in the given view's cache when called, so after a removal it
            // sees the trimmed list.
            int size = JSON.parseArray(view.getPageCache().get("recipients")).size();
            view.getPageCache().put("variables", size + " recipients");
        }
    }
}

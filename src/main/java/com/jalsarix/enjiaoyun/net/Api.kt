/*
 * Turns each request method's arguments into a task object and passes it, together with the
 * caller's Cback, to one shared cached thread pool. The request methods keep no state of their
 * own; the pool is the only field, so calls made one after another run concurrently and their
 * callbacks may come back in any order. handleResult is the common step that sorts a parsed
 * response into onSuccess or onErr by its code string. It is internal so that tasks in the same
 * module can reach it. Some entry points share a task class or an entity type, so a change to one
 * task or entity can affect more than one method here.
 */
package com.jalsarix.enjiaoyun.net

import com.jalsarix.enjiaoyun.entity.AboutEntity
import com.jalsarix.enjiaoyun.entity.AppStartEntity
import com.jalsarix.enjiaoyun.entity.AuthMistakeEntity
import com.jalsarix.enjiaoyun.entity.BannerEntity
import com.jalsarix.enjiaoyun.entity.BaseEntity
import com.jalsarix.enjiaoyun.entity.BeforeDetailEntity
import com.jalsarix.enjiaoyun.entity.BeforeIndexEntity
import com.jalsarix.enjiaoyun.entity.BeforePersonnel
import com.jalsarix.enjiaoyun.entity.CouponIndexEntity
import com.jalsarix.enjiaoyun.entity.CuoTiLianxiEntity
import com.jalsarix.enjiaoyun.entity.ExamIndexEntity
import com.jalsarix.enjiaoyun.entity.ExamNoticeEntity
import com.jalsarix.enjiaoyun.entity.ExamResultEntity
import com.jalsarix.enjiaoyun.entity.ExercisesIndexEntity
import com.jalsarix.enjiaoyun.entity.ExercisesListEntity
import com.jalsarix.enjiaoyun.entity.FileUploadEntity
import com.jalsarix.enjiaoyun.entity.HotCityEntity
import com.jalsarix.enjiaoyun.entity.JobListEntity
import com.jalsarix.enjiaoyun.entity.JobPostEntity
import com.jalsarix.enjiaoyun.entity.JobSalaryEntity
import com.jalsarix.enjiaoyun.entity.LoginEntity
import com.jalsarix.enjiaoyun.entity.MangeIndexEntity
import com.jalsarix.enjiaoyun.entity.MessageCountEntity
import com.jalsarix.enjiaoyun.entity.MessageDetailEntity
import com.jalsarix.enjiaoyun.entity.MoNiExamIndexEntity
import com.jalsarix.enjiaoyun.entity.ModuleResultEntity
import com.jalsarix.enjiaoyun.entity.NewsList
import com.jalsarix.enjiaoyun.entity.OfflineIndexEntity
import com.jalsarix.enjiaoyun.entity.OfflineOperationEntity
import com.jalsarix.enjiaoyun.entity.OrderDetailEntity
import com.jalsarix.enjiaoyun.entity.OrderIndexEntity
import com.jalsarix.enjiaoyun.entity.OssTokenEntity
import com.jalsarix.enjiaoyun.entity.OutLineEntity
import com.jalsarix.enjiaoyun.entity.PayMentEntity
import com.jalsarix.enjiaoyun.entity.PlanExamEntity
import com.jalsarix.enjiaoyun.entity.QuestionEnitiy
import com.jalsarix.enjiaoyun.entity.RealPeopleToken
import com.jalsarix.enjiaoyun.entity.RecordIndexEntity
import com.jalsarix.enjiaoyun.entity.RegCompanyEntity
import com.jalsarix.enjiaoyun.entity.RegPostEntity
import com.jalsarix.enjiaoyun.entity.StsEntity
import com.jalsarix.enjiaoyun.entity.StudyAttentionEntity
import com.jalsarix.enjiaoyun.entity.StudyCertificateEntity
import com.jalsarix.enjiaoyun.entity.StudyFaceEntity
import com.jalsarix.enjiaoyun.entity.StudyIndexEntity
import com.jalsarix.enjiaoyun.entity.StudyRecordEntity
import com.jalsarix.enjiaoyun.entity.StudyStaskEntity
import com.jalsarix.enjiaoyun.entity.SystemMessageEntity
import com.jalsarix.enjiaoyun.entity.UpdateEntity
import com.jalsarix.enjiaoyun.entity.UploadStudyEntity
import com.jalsarix.enjiaoyun.entity.UserExpressEntity
import com.jalsarix.enjiaoyun.entity.UserInfoEntity
import com.jalsarix.enjiaoyun.entity.UserShareEntity
import com.jalsarix.enjiaoyun.entity.VideoTokenEntity
import com.jalsarix.enjiaoyun.entity.WorkExperienceEntity
import com.jalsarix.enjiaoyun.entity.WorkIndexEntity
import com.jalsarix.enjiaoyun.entity.WorkViewEntity
import com.jalsarix.enjiaoyun.interfaces.Cback
import com.jalsarix.enjiaoyun.version.entity.AuthTypeUseEntity
import com.jalsarix.enjiaoyun.version.entity.EvaluateCountEntity
import com.jalsarix.enjiaoyun.version.entity.EvaluateEntity
import com.jalsarix.enjiaoyun.version.entity.GeneralAuthEntity
import com.jalsarix.enjiaoyun.version.entity.GeneralIndexEntity
import com.jalsarix.enjiaoyun.version.entity.GeneralManageEntity
import com.jalsarix.enjiaoyun.version.entity.GeneralSwitchEntity
import com.jalsarix.enjiaoyun.version.entity.NewsTeacherEntity
import com.jalsarix.enjiaoyun.version.entity.TrafficIndexEntity

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Single entry point for every network request. Each method hands a runnable to the shared pool
 * and returns at once. The result arrives only through the callback, never as a return value.
 * Nothing here cancels a request that has been queued; the only timeouts are OkHttpKit's
 * 20-second ones.
 */
object Api {

    /**
     * Executors.newCachedThreadPool reuses an idle thread if one is free and otherwise starts a
     * new one, with no upper bound. Ten requests fired at once can therefore run on ten threads
     * side by side, and threads left idle for 60 seconds are dropped. Completion order is not
     * fixed, so a request issued second can finish first. A caller that needs order, such as
     * logout before a new login, has to start the second call from the first one's callback.
     * Nothing in this object shuts the pool down.
     */
    private val threadPool: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Every path ends in exactly one call on callBack, either onSuccess or onErr, never both and
     * never none. The type parameter carries the entity's concrete class through, so a
     * Cback<LoginEntity> receives a LoginEntity in onSuccess with no cast. The callback runs on
     * whatever thread calls this method, because nothing here switches threads.
     */
    internal fun <T : BaseEntity> handleResult(entity: T, callBack: Cback<T>) {
        // Reading code once into a local gives the null check a stable value to narrow to String,
        // so the when below tests the same value that was checked.
        val code = entity.code
        // A response with no code at all is what OkHttpKit returns when the device is offline or
        // the call fails: it goes to onErr as "0", the network error.
        if (code != null) {
            // Non-null codes split only two ways here, with no separate branch for any other code.
            // A callback that must react to a particular failure has to read the code that onErr
            // receives.
            when (code) {
                "200" -> {
                    // Only the exact string "200" counts as success. Any other text, such as
                    // "200.0" or one padded with whitespace, goes to onErr instead.
                    callBack.onSuccess(entity)
                }
                else -> {
                    // The server's code is passed on unchanged and its msg is used when present;
                    // only a null msg falls back to the fixed text. Example: code "401" with msg
                    // null gives onErr("401", fallback text), while code "500" with msg "busy"
                    // gives onErr("500", "busy").
                    callBack.onErr(code, entity.msg ?: "接口数据异常")
                }
            }
        } else {
            // A response whose own code is "0" also reaches onErr with "0" through the branch
            // above. A callback can tell that case from this one only by the message, not by the
            // code.
            callBack.onErr("0", "网络连接异常")
        }
    }

    /**
     * 账号登录
     */
    fun accountLogin(mobile: String, password: String, callBack: Cback<LoginEntity>) {
        // The call returns before the request is sent. A failure in the task reaches the callback
        // as onErr.
        threadPool.execute(AccountLoginTask(mobile, password, callBack))
    }

    /**
     * 手机号登录
     */
    fun mobileLogin(mobile: String, password: String, callBack: Cback<LoginEntity>) {
        // Takes the same two strings as accountLogin and delivers the same LoginEntity type, so
        // one Cback<LoginEntity> can serve both methods even though the task classes differ.
        threadPool.execute(MobileLoginTask(mobile, password, callBack))
    }

    /**
     * 获取实人认证token
     */
    fun getRealPeopleToken(callBack: Cback<RealPeopleToken>) {
        // The result shares the RealPeopleToken type with getLivingToken, so a callback written
        // for one fits the other. This method takes no input besides the callback.
        threadPool.execute(GetRealPeopleTokenTask(callBack))
    }

    /**
     * 获取验证码
     */
    fun smsCode(mobilePhone: String, type: String, callBack: Cback<BaseEntity>) {
        // Answers with a bare BaseEntity, so onSuccess carries only what BaseEntity itself
        // exposes. Both strings go to the task unchanged and in parameter order.
        threadPool.execute(SmsCodeTask(mobilePhone, type, callBack))
    }

    /**
     * 注册
     */
    fun regCode(mobile: String, code: String, callBack: Cback<BaseEntity>) {
        // The code parameter is a value sent with the request. It is not the response code that
        // handleResult checks.
        threadPool.execute(RegCodeTask(mobile, code, callBack))
    }

    /**
     * 获取用户信息-首页
     */
    fun getUserInfo(callBack: Cback<UserInfoEntity>) {
        // Posts the same UserInfoTask class as userInfo further down. The two methods behave
        // alike, and any change to that task affects both.
        threadPool.execute(UserInfoTask(callBack))
    }

    /**
     * 获取首页顶部轮播图
     */
    fun getNewsSlide(callBack: Cback<BannerEntity>) {
        threadPool.execute(NewsSlideTask(callBack))
    }

    /**
     * 获取新闻资讯列表
     */
    fun getNewsList(pageNo: String, callBack: Cback<NewsList>) {
        // pageNo is a String, not an Int, so paging callers convert the number themselves; for
        // example, page 2 is passed as "2".
        threadPool.execute(NewsListTask(pageNo, callBack))
    }

    /**
     * 获取通知列表系统
     */
    fun getSystemMessage(pageNo: String, type: String, callBack: Cback<SystemMessageEntity>) {
        threadPool.execute(GetSystemMessageTask(pageNo, callBack))
    }

    /**
     * 获取通知列表-消息中心-企业消息
     */
    fun getEnterpriseMessage(pageNo: String, type: String, callBack: Cback<SystemMessageEntity>) {
        // Delivers the same SystemMessageEntity type as getSystemMessage, so one
        // Cback<SystemMessageEntity> can handle both message lists.
        threadPool.execute(ApiGetEnterpriseMessageRunnable(pageNo, type, callBack))
    }

    /**
     * 课程列表
     */
    fun getStudyIndex(status: String, callBack: Cback<StudyIndexEntity>) {
        // status goes to the task as given; this method does no check on its value.
        threadPool.execute(GetStudyIndexTask(status, callBack))
    }

    /**
     * 课程特别关注
     */
    fun studyAttention(study_id: String, callBack: Cback<StudyAttentionEntity>) {
        threadPool.execute(StudyAttentionTask(study_id, callBack))
    }

    /**
     * 获取课程大纲
     */
    fun getOutLine(study_id: String, current_learn_time: Long, callBack: Cback<OutLineEntity>) {
        // current_learn_time stays a Long here, and this method does no rounding or unit change on
        // it.
        threadPool.execute(GetOutLineTask(study_id, current_learn_time, callBack))
    }

    /**
     * 获取播放视频所需要的参数
     */
    fun getVideos(study_id: String, course_id: String, callBack: Cback<VideoTokenEntity>) {
        // Both ids go to VideosTask in the same order as the parameters. Both are Strings, so the
        // compiler would not catch them being swapped.
        threadPool.execute(VideosTask(study_id, course_id, callBack))
    }

    /**
     * 获取直播参数
     */
    fun getLivingToken(study_id: String, course_id: String, callBack: Cback<RealPeopleToken>) {
        // Takes the same two ids as getVideos, but the result arrives as RealPeopleToken rather
        // than VideoTokenEntity.
        threadPool.execute(LivingTokenTask(study_id, course_id, callBack))
    }

    /**
     * 获取临时文件上传参数
     */
    fun getSts(callBack: Cback<StsEntity>) {
        // The result type is StsEntity. getOSStoken further down is a separate request with its
        // own OssTokenEntity type, so a callback for one does not fit the other.
        threadPool.execute(GetStsTask(callBack))
    }

    /**
     * 人才求职信息列表
     */
    fun getJobList(post_id: String, salary_id: String, page: String, callBack: Cback<JobListEntity>) {
        // The two filter ids and the page number are all Strings and reach the task in this
        // method's parameter order.
        threadPool.execute(JobListTask(post_id, salary_id, page, callBack))
    }

    /**
     * 人才求职所需获取专业列表
     */
    fun getJobPost(callBack: Cback<JobPostEntity>) {
        threadPool.execute(JobPostTask(callBack))
    }

    /**
     * 人才求职所需获取薪资列表
     */
    fun getJobSalary(callBack: Cback<JobSalaryEntity>) {
        threadPool.execute(JobSalaryTask(callBack))
    }

    /**
     * 获取地区
     */
    fun getHotCity(callBack: Cback<HotCityEntity>) {
        threadPool.execute(HotCityTask(callBack))
    }

    /**
     * 获取注册岗位
     */
    fun getRegPost(city_id: String, callBack: Cback<RegPostEntity>) {
        threadPool.execute(GetRegPostTask(city_id, callBack))
    }

    /**
     * 搜索合作企业
     */
    fun getRegCompany(name: String, city_id: String?, callBack: Cback<RegCompanyEntity>) {
        // city_id is nullable and reaches the task unchanged, null included, while name must be
        // non-null.
        threadPool.execute(GetRegCompanyTask(name, city_id, callBack))
    }

    /**
     * 题库 -错题练习
     */
    fun getExercisesWrong(callBack: Cback<CuoTiLianxiEntity>) {
        threadPool.execute(ExercisesWrongTask(callBack))
    }

    /**
     * 题库专区
     */
    fun getExercisesIndex(callBack: Cback<ExercisesIndexEntity>) {
        threadPool.execute(ApiGetExercisesIndexRunnable(callBack))
    }

    /**
     * 题库选择页-章节练习列表
     */
    fun getExercisesChapter(study_id: String, callBack: Cback<ExercisesListEntity>) {
        threadPool.execute(ApiGetExercisesChapterRunnable(study_id, callBack))
    }

    /**
     * 题库执行页
     */
    fun getExercisesList(study_id: String, course_id: String, callBack: Cback<QuestionEnitiy>) {
        // getExamTest further down also delivers QuestionEnitiy, so one Cback<QuestionEnitiy> can
        // serve both.
        threadPool.execute(ApiGetExercisesListRunnable(study_id, course_id, callBack))
    }

    /**
     * 提交答案
     */
    fun getExercisesMistake(study_id: String, question_id: String, type: String, callBack: Cback<ModuleResultEntity>) {
        // Sends study_id, question_id and type, in that order, and expects a ModuleResultEntity
        // rather than a bare BaseEntity.
        threadPool.execute(ApiGetExercisesMistakeRunnable(study_id, question_id, type, callBack))
    }

    /**
     * 考试专区
     */
    fun getExamIndex(callBack: Cback<ExamIndexEntity>) {
        threadPool.execute(ApiGetExamIndexRunnable(callBack))
    }

    /**
     * 模拟专区
     */
    fun getMoNiExamIndex(callBack: Cback<MoNiExamIndexEntity>) {
        threadPool.execute(MoNiExamIndexTask(callBack))
    }

    /**
     * 考试权限判断
     */
    fun getExamNotice(study_id: String, callBack: Cback<ExamNoticeEntity>) {
        // Only study_id is sent; the result arrives as ExamNoticeEntity.
        threadPool.execute(ApiGetExamNoticeRunnable(study_id, callBack))
    }

    /**
     * 获取考试题目
     */
    fun getExamTest(study_id: String, type: String, callBack: Cback<QuestionEnitiy>) {
        threadPool.execute(ApiGetExamTestRunnable(study_id, type, callBack))
    }

    /**
     * 答案提交
     */
    fun getExamResult(study_id: String, type: String, startTime: String, questionIds: String, answers: String, callBack: Cback<ExamResultEntity>) {
        // All five request values are Strings, so questionIds and answers must already be turned
        // into text by the caller. They pass in parameter order, and the compiler would not catch
        // two of them being swapped.
        threadPool.execute(ApiGetExamResultRunnable(study_id, type, startTime, questionIds, answers, callBack))
    }

    /**
     * 获取岗位求职信息
     */
    fun getWorkIndex(callBack: Cback<WorkIndexEntity>) {
        threadPool.execute(WorkIndexTask(callBack))
    }

    /**
     * 岗位求职创建岗位信息
     */
    fun getWorkCreate(post_id: String, salary_id: String, introduction: String, callBack: Cback<BaseEntity>) {
        threadPool.execute(WorkCreateTask(post_id, salary_id, introduction, callBack))
    }

    /**
     * 岗位求职修改岗位信息
     */
    fun getWorkUpdate(work_id: String, post_id: String, salary_id: String, introduction: String, callBack: Cback<BaseEntity>) {
        // work_id is this method's first parameter but goes fourth to WorkUpdateTask, after
        // post_id, salary_id and introduction. All four are Strings, so a change to either
        // signature must keep these positions matched by hand.
        threadPool.execute(WorkUpdateTask(post_id, salary_id, introduction, work_id, callBack))
    }

    /**
     * 岗位求职删除岗位
     */
    fun getWorkDelete(work_id: String, callBack: Cback<BaseEntity>) {
        // Only work_id is sent, and the result is a bare BaseEntity.
        threadPool.execute(WorkDeleteTask(work_id, callBack))
    }

    /**
     * 登出
     */
    fun logout(callBack: Cback<BaseEntity>) {
        threadPool.execute(LogoutTask(callBack))
    }

    /**
     * 提交用户信息
     */
    fun submitUserInfo(city_id: String, post_id: String, company_id: String, recipients: String, phone: String, direction: String, callBack: Cback<BaseEntity>) {
        // city_id and post_id swap places on the way in: this method takes city_id first, while
        // SubmitUserInfoTask receives post_id first. All six values are Strings, so the compiler
        // cannot catch a mismatch.
        threadPool.execute(SubmitUserInfoTask(post_id, city_id, company_id, recipients, phone, direction, callBack))
    }

    /**
     * 首次登录判断
     */
    fun firstGet(ticket_id: String?, callBack: Cback<BaseEntity>) {
        // ticket_id is nullable and goes to the task as is, null included.
        threadPool.execute(ApiFirstGetRunnable(ticket_id, callBack))
    }

    /**
     * 删除课程
     */
    fun getDelStudy(study_id: String, callBack: Cback<BaseEntity>) {
        threadPool.execute(ApiGetDelStudyRunnable(study_id, callBack))
    }

    /**
     * 修改岗位专业
     */
    fun addPost(city_id: String, post_id: String, callBack: Cback<BaseEntity>) {
        // Has the same swap as submitUserInfo: city_id is the first parameter here, but post_id is
        // the first argument to AddPostTask.
        threadPool.execute(AddPostTask(post_id, city_id, callBack))
    }

    /**
     * 课程学习记录保存
     */
    fun studyUpload(study_id: String, course_id: String, type: Int, rate: Long, current_learn_time: Long, callBack: Cback<UploadStudyEntity>) {
        // type is an Int, and rate and current_learn_time are Longs, all passed without
        // conversion; only study_id and course_id are Strings.
        threadPool.execute(StudyUploadTask(study_id, course_id, type, rate, current_learn_time, callBack))
    }

    /**
     * 修改手机号
     */
    fun changeMobile(mobile: String, code: String, callBack: Cback<BaseEntity>) {
        // code is a request value. It shares its name with the response code that handleResult
        // reads but is a separate thing.
        threadPool.execute(ChangeMobileTask(mobile, code, callBack))
    }

    /**
     * 获取用户信息
     */
    fun userInfo(callBack: Cback<UserInfoEntity>) {
        // Posts the same UserInfoTask as getUserInfo with the same callback type, so either method
        // gives the same request.
        threadPool.execute(UserInfoTask(callBack))
    }

    /**
     * 脱岗
     */
    fun getRelieve(callBack: Cback<BaseEntity>) {
        threadPool.execute(GetRelieveTask(callBack))
    }

    /**
     * 获取用户领取信息
     */
    fun getUserExpress(callBack: Cback<UserExpressEntity>) {
        threadPool.execute(UserExpressTask(callBack))
    }

    /**
     * 设置用户领取信息
     */
    fun setUserExpress(recipients: String, phone: String, direction: String, callBack: Cback<BaseEntity>) {
        // The three strings arrive as recipients, phone, direction but go to SetUserExpressTask in
        // the reverse order direction, phone, recipients. submitUserInfo keeps them in the
        // original order, so keep each call in step with its task when either changes.
        threadPool.execute(SetUserExpressTask(direction, phone, recipients, callBack))
    }

    /**
     * 修改密码
     */
    fun modifyPassword(code: String, password: String, affirmPassword: String, callBack: Cback<BaseEntity>) {
        // Takes no mobile number, unlike forgetPassword below. password and affirmPassword are
        // both forwarded, and this method does not compare them.
        threadPool.execute(ModifyPasswordTask(code, password, affirmPassword, callBack))
    }

    /**
     * 忘记密码
     */
    fun forgetPassword(mobile: String, code: String, password: String, affirmPassword: String, callBack: Cback<BaseEntity>) {
        // Sends mobile first, then the same code and password pair as modifyPassword. The two
        // password strings are not compared here.
        threadPool.execute(ApiForgetPasswordRunnable(mobile, code, password, affirmPassword, callBack))
    }

    /**
     * 获取学习记录列表
     */
    fun getStudyRecord(callBack: Cback<StudyRecordEntity>) {
        threadPool.execute(GetStudyRecordTask(callBack))
    }

    /**
     * 获取学习记录首页列表
     */
    fun getIndexRecord(callBack: Cback<RecordIndexEntity>) {
        threadPool.execute(IndexRecordTask(callBack))
    }

    /**
     * 获取记录二级
     */
    fun getIndexRecordDetail(study_id: String, callBack: Cback<StudyRecordEntity>) {
        // Delivers StudyRecordEntity like getStudyRecord, but the request carries one study_id.
        threadPool.execute(IndexRecordDetailTask(study_id, callBack))
    }

    /**
     * 获取结业证班级列表
     */
    fun getStudyCertificate(callBack: Cback<StudyCertificateEntity>) {
        threadPool.execute(GetStudyCertificateTask(callBack))
    }

    /**
     * 获取订单首页列表
     */
    fun getOrderIndex(callBack: Cback<OrderIndexEntity>) {
        threadPool.execute(GetOrderIndexTask(callBack))
    }

    /**
     * 获取订单详情
     */
    fun getOrderDetail(order_id: String?, study_id: String?, callBack: Cback<OrderDetailEntity>) {
        // Both ids are nullable and pass through unchanged, so either one may be null when the
        // task runs.
        threadPool.execute(GetOrderDetailTask(order_id, study_id, callBack))
    }

    /**
     * 申请退款
     */
    fun getOrderRefund(order_id: String, reason: String, callBack: Cback<BaseEntity>) {
        // reason goes to the task as given; this method does no length or empty check on it.
        threadPool.execute(GetOrderRefundTask(order_id, reason, callBack))
    }

    /**
     * 同意接口
     */
    fun getMessageAgree(message_id: String, agree: String, callBack: Cback<BaseEntity>) {
        // agree is a String, not a Boolean, and passes through as given.
        threadPool.execute(MessageAgreeTask(message_id, agree, callBack))
    }

    /**
     * 岗位求职信息详情
     */
    fun getWorkView(work_id: String, callBack: Cback<WorkViewEntity>) {
        threadPool.execute(WorkViewTask(work_id, callBack))
    }

    /**
     * 获取工作经历列表
     */
    fun getWorkExperience(callBack: Cback<WorkExperienceEntity>) {
        threadPool.execute(WorkExperienceTask(callBack))
    }

    /**
     * 获取消息详情
     */
    fun getMessageDetail(message_id: String, callBack: Cback<MessageDetailEntity>) {
        threadPool.execute(MessageDetailTask(message_id, callBack))
    }

    /**
     * 获取系统详情
     */
    fun getSystemDetail(message_id: String, callBack: Cback<MessageDetailEntity>) {
        // Takes the same message_id parameter and delivers the same MessageDetailEntity result as
        // getMessageDetail, but posts a different task.
        threadPool.execute(GetSystemDetailTask(message_id, callBack))
    }

    /**
     * 用户申请企业
     */
    fun getUserApply(company_id: String, callBack: Cback<BaseEntity>) {
        threadPool.execute(UserApplyTask(company_id, callBack))
    }

    /**
     * 获取支付参数
     */
    fun getOrderPayment(order_id: String, pay_way: String, callBack: Cback<PayMentEntity>) {
        // pay_way is a String passed as given, and the result arrives as PayMentEntity.
        threadPool.execute(GetOrderPaymentTask(order_id, pay_way, callBack))
    }

    /**
     * 关于我们
     */
    fun getAboutUs(callBack: Cback<AboutEntity>) {
        threadPool.execute(ApiGetAboutUsRunnable(callBack))
    }

    /**
     * 申请发票
     */
    fun getInvoiceApply(order_id: String?, open_id: String?, title: String?, type: String?, number: String?, callBack: Cback<BaseEntity>) {
        // Every field is nullable and passes to InvoiceApplyTask unchanged, so no input check
        // happens before the task runs.
        threadPool.execute(InvoiceApplyTask(order_id, open_id, title, type, number, callBack))
    }

    /**
     * 上传签到图片
     */
    fun getStudyPicture(study_id: String, course_id: String, type: Int, ticket_id: String, callBack: Cback<BaseEntity>) {
        // type is an Int here, while most type parameters in this object are Strings. ticket_id is
        // non-null, unlike in firstGet.
        threadPool.execute(GetStudyPictureTask(study_id, course_id, type, ticket_id, callBack))
    }

    /**
     * app更新
     */
    fun versionCheck(os: String, cback: Cback<UpdateEntity>) {
        // The callback parameter is named cback here and in planIndex, but it is used the same way
        // as callBack elsewhere. os is sent as given.
        threadPool.execute(VersionCheckTask(os, cback))
    }

    /**
     * 上传日志
     */
    fun uploadLog(function_id: String, result: String, description: String, callBack: Cback<BaseEntity>) {
        // All three strings are forwarded in parameter order, and the result is a bare BaseEntity.
        threadPool.execute(UploadLogTask(function_id, result, description, callBack))
    }

    /**
     * 获取学习任务
     */
    fun studyTask(callBack: Cback<StudyStaskEntity>) {
        // The task class is named StudyTaskQuery rather than following the Task suffix used
        // elsewhere, and it delivers StudyStaskEntity.
        threadPool.execute(StudyTaskQuery(callBack))
    }


    /**
     * 学习签名
     */
    fun studySign(type_id: String, study_id: String, signature: String, callBack: Cback<BaseEntity>) {
        threadPool.execute(StudySignTask(type_id, study_id, signature, callBack))
    }

    /**
     * 取消预约
     */
    fun planCancel(study_id: String, plan_id: String, callBack: Cback<BaseEntity>) {
        // Takes the same study_id and plan_id pair as planReservation, in the same order, but
        // posts a different task.
        threadPool.execute(PlanCancelTask(study_id, plan_id, callBack))
    }

    /**
     * 获取考试计划列表
     */
    fun planIndex(study_id: String, cback: Cback<PlanExamEntity>) {
        threadPool.execute(PlanIndexTask(study_id, cback))
    }

    /**
     * 预约考试
     */
    fun planReservation(study_id: String, plan_id: String, callBack: Cback<BaseEntity>) {
        // Its parameters match planCancel, so a mixed-up call between the two would still compile.
        threadPool.execute(PlanReservationTask(study_id, plan_id, callBack))
    }

    /**
     * 获取线下课程列表
     */
    fun getOfflineIndex(study_id: String, callBack: Cback<OfflineIndexEntity>) {
        threadPool.execute(GetOfflineIndexTask(study_id, callBack))
    }

    /**
     * 扫描二维码or代签操作
     */
    fun offlineOperation(study_id: String, type: String, picture: String, callBack: Cback<OfflineOperationEntity>) {
        // picture is a String, so any image encoding happens before this call.
        threadPool.execute(OfflineOperationTask(study_id, type, picture, callBack))
    }

    /**
     * 脸部识别代签、拍照识别代签
     */
    fun offlineFace(study_id: String, type: String, location: String, callBack: Cback<OfflineOperationEntity>) {
        // Has the same study_id and type shape as offlineOperation, with location in place of
        // picture, and the same OfflineOperationEntity result.
        threadPool.execute(OfflineFaceTask(study_id, type, location, callBack))
    }

    /**
     * 获取未读消息数量
     */
    fun messgeCount(callBack: Cback<MessageCountEntity>) {
        // Takes no input besides the callback and delivers MessageCountEntity.
        threadPool.execute(MessageCountTask(callBack))
    }

    //=========================================静默活体=========================================//

    /**
     * 上传人脸图库
     */
    fun silentPictures(study_uuid: String, picture: String, callBack: Cback<BaseEntity>) {
        // study_uuid and picture are both Strings in parameter order, and the result is a bare
        // BaseEntity.
        threadPool.execute(SilentPicturesTask(study_uuid, picture, callBack))
    }

    //=========================================个人中心=========================================//

    /**
     * 修改头像
     */
    fun modifyAvatar(picture: String, callBack: Cback<BaseEntity>) {
        threadPool.execute(ModifyAvatarTask(picture, callBack))
    }

    //=========================================实人认证=========================================//

    /**
     * 新增二要素认证鉴权信息
     */
    fun studyApply(picture: String, idcardFront: String, idcardReverse: String, typeId: String, callBack: Cback<BaseEntity>) {
        // picture and both idcard values are Strings, so the caller prepares any image encoding.
        // All four values go to the task in parameter order.
        threadPool.execute(StudyApplyTask(picture, idcardFront, idcardReverse, typeId, callBack))
    }

    /**
     * 获取认证错题接口
     */
    fun authMistake(typeId: String, errCode: String, callBack: Cback<AuthMistakeEntity>) {
        // errCode is a request value, separate from the response code that handleResult reads.
        threadPool.execute(AuthMistakeTask(typeId, errCode, callBack))
    }

    /**
     * 获取人脸库
     */
    fun studyFaces(studyId: String, courseId: String, source: String, callBack: Cback<StudyFaceEntity>) {
        threadPool.execute(StudyFacesTask(studyId, courseId, source, callBack))
    }

    /**
     * 百度人脸比对
     */
    fun baiduMatch(studyId: String, courseId: String, source: String, callBack: Cback<StudyFaceEntity>) {
        // Has the same parameters and result type as studyFaces but posts a different task, so
        // swapping one call for the other compiles without error.
        threadPool.execute(BaiduMatchTask(studyId, courseId, source, callBack))
    }

    //=========================================管控=========================================//

    /**
     * 获取管控首页数据
     */
    fun manageIndex(callBack: Cback<MangeIndexEntity>) {
        threadPool.execute(ManageIndexTask(callBack))
    }

    /***
     * 发起强制登录申请
     */
    fun managePush(study_id: String, callBack: Cback<BaseEntity>) {
        // Only study_id is sent, and the result is a bare BaseEntity.
        threadPool.execute(ManagePushTask(study_id, callBack))
    }

    //=========================================无纸化会议=========================================//

    /**
     * 获取会议首页列表
     */
    fun beforeIndex(page: String, callBack: Cback<BeforeIndexEntity>) {
        // page is a String like pageNo elsewhere, so callers convert the page number themselves.
        threadPool.execute(BeforeIndexTask(page, callBack))
    }

    /**
     * 获取无纸化首页详情页
     */
    fun beforeDetail(meeting_id: String, callBack: Cback<BeforeDetailEntity>) {
        threadPool.execute(BeforeDetailTask(meeting_id, callBack))
    }

    /**
     * 获取会议添加人员数据
     */
    fun beforePersonnel(meeting_id: String, edit: String, callBack: Cback<BeforePersonnel>) {
        // The short name BeforePersonnel here is the imported entity type, the runnable is
        // BeforePersonnelTask.
        threadPool.execute(BeforePersonnelTask(meeting_id, edit, callBack))
    }

    /**
     * 创建会议|修改会议
     */
    fun beforeCreate(meeting_id: String, title: String, start: String, end: String, sponsor: String, address: String, participants: String, files: String, callBack: Cback<BaseEntity>) {
        // Eight String values go to the task in parameter order, so the compiler cannot flag two
        // of them being swapped.
        threadPool.execute(BeforeCreateTask(meeting_id, title, start, end, sponsor, address, participants, files, callBack))
    }

    /**
     * 上传创建会议所需视频
     */
    fun beforeUpload(fileDuration: String, fileUrl: String, callBack: Cback<FileUploadEntity>) {
        // fileDuration is a String, so the caller formats the duration before this call.
        threadPool.execute(BeforeUploadTask(fileDuration, fileUrl, callBack))
    }

    /**
     * 获取阿里临时上传文件token
     */
    fun getOSStoken(callBack: Cback<OssTokenEntity>) {
        threadPool.execute(GetOSStokenTask(callBack))
    }

    /**
     * 删除会议
     */
    fun beforeDelete(id: String, callBack: Cback<BaseEntity>) {
        // The id parameter is named id here rather than meeting_id, but it is still the only value
        // sent.
        threadPool.execute(BeforeDeleteTask(id, callBack))
    }

    /**
     * 会议上传签到图片
     */
    fun beforeUploadPhoto(meeting_id: String, photo: String, callBack: Cback<BaseEntity>) {
        threadPool.execute(BeforeUploadPhotoTask(meeting_id, photo, callBack))
    }

    /**
     * 修改与会人员
     */
    fun updateConferee(meeting_id: String, participants: String, callBack: Cback<BaseEntity>) {
        // participants is one String, so any list of people is joined by the caller before this
        // call.
        threadPool.execute(UpdateConfereeTask(meeting_id, participants, callBack))
    }

    //=========================================无纸化会议结束=========================================//

    //=========================================APP启动页=========================================//

    /**
     * APP启动页
     */
    fun appSplash(callBack: Cback<AppStartEntity>) {
        threadPool.execute(AppSplashTask(callBack))
    }

    //=========================================APP启动页END=========================================//

    //=========================================邀请朋友=========================================//

    /**
     * 邀请朋友
     */
    fun userShare(callBack: Cback<UserShareEntity>) {
        threadPool.execute(UserShareTask(callBack))
    }

    //=========================================邀请朋友END=========================================//

    //=========================================人脸识别=========================================//

    /**
     * 失败的人脸图片上传
     */
    fun thanFailure(study_id: String, course_id: String, ticket_id: String, code: String, callBack: Cback<BaseEntity>) {
        // code here is a request value sent to the server, not a response code.
        threadPool.execute(ThanFailureTask(study_id, course_id, ticket_id, code, callBack))
    }

    /**
     * 获取百度token
     */
    fun getBaiDuToken(callBack: Cback<BaseEntity>) {
        // The result is typed as a plain BaseEntity, so the callback sees only BaseEntity's own
        // fields unless it casts.
        threadPool.execute(ApiGetBaiDuTokenRunnable(callBack))
    }

    //=========================================人脸识别END=========================================//

    //=========================================通用认证=========================================//

    /**
     * 获取通用认证首页
     */
    fun getGeneralIndex(callBack: Cback<GeneralIndexEntity>) {
        threadPool.execute(GeneralIndexTask(callBack))
    }

    /**
     * 获取通用认证开关
     */
    fun getGeneralSwitch(callBack: Cback<GeneralSwitchEntity>) {
        threadPool.execute(GeneralSwitchTask(callBack))
    }

    //=========================================交管认证=========================================//

    /**
     * 获取交管认证首页
     */
    fun getTrafficIndex(callBack: Cback<TrafficIndexEntity>) {
        threadPool.execute(GetTrafficIndexTask(callBack))
    }

    /**
     * 获取教师信息id
     */
    fun getNewsTeacher(callBack: Cback<NewsTeacherEntity>) {
        threadPool.execute(NewsTeacherTask(callBack))
    }

    //=========================================通用认证=========================================//

    /**
     * 获取通用登录认证
     */
    fun getGeneralAuth(callBack: Cback<GeneralAuthEntity>) {
        threadPool.execute(GeneralAuthTask(callBack))
    }

    /**
     * 获通用认证管理列表
     */
    fun getGeneralManage(callBack: Cback<GeneralManageEntity>) {
        threadPool.execute(GeneralManageTask(callBack))
    }

    /**
     * 获取认证类型列表
     */
    fun getAuthTypeUse(callBack: Cback<AuthTypeUseEntity>) {
        threadPool.execute(ApiGetAuthTypeUseRunnable(callBack))
    }

    /**
     * 百度图片实人认证 包含人脸认证 二要素认证 核身三要素 身份证识别
     */
    fun baiduAuthReal(type: Int, head_pic: String, idcard_front_img: String, idcard_reverse_img: String,
                      nickname: String, idcard: String, address: String,
                      valid_from: String, valid_to: String, callBack: Cback<BaseEntity>) {
        // type is an Int followed by eight Strings in parameter order. The call is split over
        // lines only for width, and the argument order is unchanged.
        threadPool.execute(
                BaiduAuthRealTask(type, head_pic, idcard_front_img, idcard_reverse_img, nickname, idcard,
                        address, valid_from, valid_to, callBack))
    }

    /**
     * 上传base64格式图片
     */
    fun toolsUploadBase64(uuid: String, base: String, callBack: Cback<BaseEntity>) {
        // base is the image data as a String. uuid goes first, as in the parameters.
        threadPool.execute(ToolsUploadBase64Task(uuid, base, callBack))
    }


    //=========================================评论相关接口=========================================//

    /**
     * 评价记录
     */
    fun getEvaluateList(comment_id: String, callBack: Cback<EvaluateEntity>) {
        threadPool.execute(ApiGetEvaluateListRunnable(comment_id, callBack))
    }

    /**
     * 提交评价
     */
    fun commentSubmit(comment_id: String, course_score: String, service_score: String, comment: String, callBack: Cback<BaseEntity>) {
        // course_score and service_score are Strings, not numbers, so this method does no range
        // check on them.
        threadPool.execute(CommentSubmitTask(comment_id, course_score, service_score, comment, callBack))
    }

    /**
     * 评价次数上限
     */
    fun getEvaluateCount(comment_id: String, callBack: Cback<EvaluateCountEntity>) {
        // comment_id is the same parameter getEvaluateList takes, but the result arrives as
        // EvaluateCountEntity.
        threadPool.execute(ApiGetEvaluateCountRunnable(comment_id, callBack))
    }

    /**
     * 优惠券使用记录
     */
    fun couponIndex(study_id: String, use: String, callBack: Cback<CouponIndexEntity>) {
        // use is a String passed as given, after study_id, in parameter order.
        threadPool.execute(ApiCouponIndexRunnable(study_id, use, callBack))
    }

}

/*
 * Carries meeting connection details between JSON and MessageDto: service host and port, topic
 * name, audio and video parameter strings, extra parameters and member ids. One constructor builds
 * it from a MessageDto, the mirror of MessageDto.setMeetingInfoDto, which copies the same fields
 * back. The no-argument constructor leaves every field null so the setters or Gson can fill it.
 */
package ru.teltanex.cphone.appclient.messages.dto.json;

import java.util.Map;

import ru.teltanex.cphone.appclient.messages.dto.MessageDto;

public class MeetingInfoDto implements JsonDto {
    private String meetingServiceHost;
    /**
     * Boxed, so an absent port stays null instead of becoming 0.
     */
    private Integer meetingServicePort;
    private String meetingTopicName;
    private String audioParameters;
    private String videoParameters;
    private Map<String, String> otherParameters;
    /**
     * A plain array, so a JSON array maps onto it; MessageDto turns it into a list with
     * Arrays.asList only when it is non-null.
     */
    private String[] members;

    /**
     * The topic comes from the message's inherited name. Members are copied into a new array with
     * toArray(new String[0]), and a null member list leaves members null rather than empty.
     */
    public MeetingInfoDto(MessageDto msg) {
        this.setMeetingTopicName(msg.getName());
        this.setMeetingServiceHost(msg.getHost());
        this.setMeetingServicePort(msg.getPort());
        this.setAudioParameters(msg.getAudioParameters());
        this.setVideoParameters(msg.getVideoParameters());
        this.setOtherParameters(msg.getOtherParameters());
        if (msg.getMembers() != null) {
            this.setMembers(msg.getMembers().toArray(new String[0]));
        }
    }

    public MeetingInfoDto() {
    }

    public String getMeetingServiceHost() {
        return meetingServiceHost;
    }

    public void setMeetingServiceHost(String meetingServiceHost) {
        this.meetingServiceHost = meetingServiceHost;
    }

    public Integer getMeetingServicePort() {
        return meetingServicePort;
    }

    public void setMeetingServicePort(Integer meetingServicePort) {
        this.meetingServicePort = meetingServicePort;
    }

    public String getMeetingTopicName() {
        return meetingTopicName;
    }

    public void setMeetingTopicName(String meetingTopicName) {
        this.meetingTopicName = meetingTopicName;
    }

    public String getAudioParameters() {
        return audioParameters;
    }

    public void setAudioParameters(String audioParameters) {
        this.audioParameters = audioParameters;
    }

    public String getVideoParameters() {
        return videoParameters;
    }

    public void setVideoParameters(String videoParameters) {
        this.videoParameters = videoParameters;
    }

    public Map<String, String> getOtherParameters() {
        return otherParameters;
    }

    public void setOtherParameters(Map<String, String> otherParameters) {
        this.otherParameters = otherParameters;
    }

    public String[] getMembers() {
        return members;
    }

    public void setMembers(String[] members) {
        this.members = members;
    }
}

/*
 * Holds one message on top of Message and makes it serializable. It adds the transport type,
 * file-transfer payloads, free-form parameters, a server timestamp and decoded JSON content.
 * Receiver builds each instance and fills it through plain setters or through the setXxxDto
 * methods, each of which unpacks one JSON DTO into inherited and local fields. setChatDto routes
 * through setChatsDataDto, so a single chat and a chat list end in the same chatDTOList and
 * membersData shape. getType derives the inherited AppMessageType from the ActiveMQMessageType
 * when only the latter was set.
 */
package ru.teltanex.cphone.appclient.messages.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.teltanex.cphone.app.ChatDTO;
import ru.teltanex.cphone.app.messages.FileHeaderPayload;
import ru.teltanex.cphone.app.messages.FilePartPayload;
import ru.teltanex.cphone.app.messages.Message;
import ru.teltanex.cphone.appclient.messages.ActiveMQMessageType;
import ru.teltanex.cphone.appclient.messages.DataType;
import ru.teltanex.cphone.appclient.messages.TextMessageType;
import ru.teltanex.cphone.appclient.messages.dto.json.ChatDto;
import ru.teltanex.cphone.appclient.messages.dto.json.ChatsDataDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MeetingInfoDto;
import ru.teltanex.cphone.appclient.messages.dto.json.MembersDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserInvitationDto;
import ru.teltanex.cphone.appclient.messages.dto.json.UserStatusesDto;
import ru.teltanex.cphone.transport.AppMessageType;

public class MessageDto extends Message implements Serializable {
    private static final long serialVersionUID = 5110895100808109325L;
    /**
     * Key in a chat's extended parameters whose value must be exactly "true" (case-sensitive) for
     * setChatsDataDto to set the chat's custom flag.
     */
    public static final String CUSTOM_FLAG_PRIVATE = "isPrivate";
    /**
     * Primitive, so it reads 0 until setServerTimestamp is called; Receiver fills it from the
     * SERVER_TIMESTAMP property.
     */
    private long serverTimestamp;
    private ActiveMQMessageType type;
    private Map<String, String> otherParameters;
    private FileHeaderPayload fileHeaderPayload;
    private FilePartPayload filePartPayload;
    private TextMessageType messageType;
    private List<ChatDTO> chatDTOList;
    private String host;
    private Integer port;
    private String textMessage;
    private String mimeType;
    private DataType dataType;
    private List<UserDto> membersData;
    private UserInvitationDto userInvitationDto;
    /**
     * Filled from the MESSAGE_CODE or ERROR_CODE property and stays 0 when neither is read.
     */
    private int code = 0;

    public MessageDto() {
        super();
        // Stamps the creation time in epoch milliseconds at construction; the originator
        // constructor reaches this through this(), so both paths get it.
        this.setCreateTimestamp(new Date().getTime());
    }

    public MessageDto(String originator) {
        this();
        setOriginator(originator);
    }

    /**
     * Named apart from getType because getType is the inherited AppMessageType accessor.
     */
    public ActiveMQMessageType getAMQMType() {
        return type;
    }

    /**
     * If the inherited type is unset but an ActiveMQMessageType exists, its getOldType() value is
     * stored through the inherited setType(AppMessageType). The argument's static type selects
     * that overload, not setType(ActiveMQMessageType) below, so later calls skip the derivation.
     * The result can still be null when getOldType returns null.
     */
    @Override
    public AppMessageType getType() {
        AppMessageType am = super.getType();
        if (am == null && this.type != null) {
            am = type.getOldType();
            setType(am);
        }
        return super.getType();
    }

    /**
     * Sets only the ActiveMQ type; the inherited AppMessageType stays as it is and is derived by
     * getType only while it is still null.
     */
    public void setType(ActiveMQMessageType type) {
        this.type = type;
    }

    public Map<String, String> getOtherParameters() {
        return otherParameters;
    }

    public void setOtherParameters(Map<String, String> otherParameters) {
        this.otherParameters = otherParameters;
    }

    public TextMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(TextMessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * Creates an insertion-ordered map on first use. The key is name.toString(), so an enum
     * constant and a string with the same text share one entry. A repeated name overwrites the
     * earlier value, and a null name throws NullPointerException.
     */
    public void addOtherParameter(Object name,  String value) {
        if (otherParameters == null) {
            otherParameters = new LinkedHashMap<>();
        }
        otherParameters.put(name.toString(), value);
    }

    /**
     * Returns null both when no parameter was ever added and when the key is absent; the key is
     * normalised with toString, as in addOtherParameter.
     */
    public String getOtherParameter(Object name) {
        if (otherParameters == null) {
            return null;
        }
        return otherParameters.get(name.toString());
    }

    public FileHeaderPayload getFileHeaderPayload() {
        return fileHeaderPayload;
    }

    public void setFileHeaderPayload(FileHeaderPayload fileHeaderPayload) {
        this.fileHeaderPayload = fileHeaderPayload;
    }

    public FilePartPayload getFilePartPayload() {
        return filePartPayload;
    }

    public void setFilePartPayload(FilePartPayload filePartPayload) {
        this.filePartPayload = filePartPayload;
    }

    public List<ChatDTO> getChatDTOList() {
        return chatDTOList;
    }

    public void setChatDTOList(List<ChatDTO> chatDTOList) {
        this.chatDTOList = chatDTOList;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    /**
     * Keeps only ids whose status equals "online", ignoring case; for example {a=ONLINE, b=away}
     * passes [a] to setMembers. The local list shadows the membersData field, which stays
     * unchanged.
     */
    public void setUserStatusesDto(UserStatusesDto userStatusesDto) {
        List<String> membersData = new ArrayList<>();
        for (Map.Entry<String, String> status : userStatusesDto.getStatuses().entrySet()) {
            if ("online".equalsIgnoreCase(status.getValue()))
                membersData.add(status.getKey());
        }
        this.setMembers(membersData);
    }

    public DataType getDataType() {
        return dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    /**
     * Arrays.asList wraps the DTO's array in a fixed-size list view before it is handed to
     * setMembers.
     */
    public void setMembersDto(MembersDto membersDto) {
        this.setMembers(Arrays.asList(membersDto.getMembers()));
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String textMessage) {
        this.textMessage = textMessage;
    }

    public List<UserDto> getMembersData() {
        return membersData;
    }

    public void setMembersData(List<UserDto> membersData) {
        this.membersData = membersData;
    }

    public UserInvitationDto getUserInvitationDto() {
        return userInvitationDto;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setUserInvitationDto(UserInvitationDto userInvitationDto) {
        this.userInvitationDto = userInvitationDto;
    }

    /**
     * Inverse of the MeetingInfoDto(MessageDto) constructor: the topic becomes the inherited name,
     * while host and port go to local fields. otherParameters is replaced wholesale, possibly with
     * null, which discards entries added earlier with addOtherParameter. Members are replaced only
     * when present, so a meeting without members keeps the earlier ones.
     */
    public void setMeetingInfoDto(MeetingInfoDto dto) {
        this.setHost(dto.getMeetingServiceHost());
        this.setPort(dto.getMeetingServicePort());
        this.setName(dto.getMeetingTopicName());
        this.setAudioParameters(dto.getAudioParameters());
        this.setVideoParameters(dto.getVideoParameters());
        this.setOtherParameters(dto.getOtherParameters());
        if (dto.getMembers() != null) {
            this.setMembers(Arrays.asList(dto.getMembers()));
        }
    }

    /**
     * Copies one chat into the inherited fields. An originator already set, for example by the
     * constructor, is kept, and the chat owner is used only when none is set.
     */
    public void setChatDto(ChatDto dto) {
        this.setChatId(dto.getChatId());
        this.setName(dto.getChatName());
        this.setMembers(Arrays.asList(dto.getMembers()));
        this.setOtherParameters(dto.getExtendedParameters());
        if (this.getOriginator() == null) {
            this.setOriginator(dto.getOwner());
        }
        // Wrapping the chat in a one-element ChatsDataDto reuses the list conversion, so
        // chatDTOList ends with exactly this chat and its member data merges into membersData.
        ChatsDataDto chatsDataDto = new ChatsDataDto();
        ChatDto[] chatDtos = new ChatDto[1];
        chatDtos[0] = dto;
        chatsDataDto.setChatsData(chatDtos);
        this.setChatsDataDto(chatsDataDto);
    }

    /**
     * Replaces chatDTOList on every call, and an absent chatsData array gives an empty list.
     * membersData, by contrast, is created once and accumulates users across calls.
     */
    public void setChatsDataDto(ChatsDataDto dto) {
        this.chatDTOList = new ArrayList<>();
        if (this.membersData == null) {
            this.membersData = new ArrayList<>();
        }
        if (dto.getChatsData() != null) {
            for (ChatDto chatDto : dto.getChatsData()) {
                ChatDTO chatDTO = new ChatDTO();
                chatDTO.setId(chatDto.getChatId());
                chatDTO.setMembers(Arrays.asList(chatDto.getMembers()));
                // A null chat name is stored as "" so the ChatDTO's name is never null.
                if (chatDto.getChatName() == null) {
                    chatDTO.setName("");
                } else {
                    chatDTO.setName(chatDto.getChatName());
                }
                chatDTO.setCreator(chatDto.getOwner());
                // True only when the extended parameters contain isPrivate mapped to exactly
                // "true"; "TRUE", a missing key or a null map all give false.
                chatDTO.setCustomFlag(chatDto.getExtendedParameters() != null
                        && "true".equals(chatDto.getExtendedParameters().get(CUSTOM_FLAG_PRIVATE)));
                // A null lastActivity leaves the ChatDTO's own default in place.
                if(chatDto.getLastActivity() != null){
                    chatDTO.setLastActivity(chatDto.getLastActivity());
                }
                chatDTOList.add(chatDTO);
                if (chatDto.getMembersData() != null) {
                    for (UserDto userDto : chatDto.getMembersData()) {
                        // Deduplicates with List.contains, so sameness follows UserDto.equals, and
                        // each check scans the whole accumulated list.
                        if (!this.membersData.contains(userDto)) {
                            this.membersData.add(userDto);
                        }
                    }
                }
            }
        }
    }

    public void setServerTimestamp(long serverTimestamp) {
        this.serverTimestamp = serverTimestamp;
    }

    public long getServerTimestamp() {
        return serverTimestamp;
    }


}

package im.crisp.client.internal.bus;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import im.crisp.client.Crisp;
import im.crisp.client.data.Company;
import im.crisp.client.data.SessionEvent;
import im.crisp.client.internal.content.ErrorData;
import im.crisp.client.internal.content.MessageContent;
import im.crisp.client.internal.content.PendingContent;
import im.crisp.client.internal.display.MessageHelper;
import im.crisp.client.internal.display.Smiley;
import im.crisp.client.internal.display.WeakRef;
import im.crisp.client.internal.errors.ApiException;
import im.crisp.client.internal.errors.RetryException;
import im.crisp.client.internal.events.IncomingEvent;
import im.crisp.client.internal.events.OutgoingEvent;
import im.crisp.client.internal.incoming.AnimationListedEvent;
import im.crisp.client.internal.incoming.ArticleSearchedEvent;
import im.crisp.client.internal.incoming.ArticleSuggestedEvent;
import im.crisp.client.internal.incoming.BucketUrlGeneratedEvent;
import im.crisp.client.internal.incoming.ComposeReceivedEvent;
import im.crisp.client.internal.incoming.MessageReceivedEvent;
import im.crisp.client.internal.incoming.MessageSentEvent;
import im.crisp.client.internal.incoming.MessageUpdatedEvent;
import im.crisp.client.internal.incoming.ReadAcknowledgeEvent;
import im.crisp.client.internal.incoming.SessionJoinedEvent;
import im.crisp.client.internal.incoming.Settings;
import im.crisp.client.internal.incoming.UsersAvailableEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.Contact;
import im.crisp.client.internal.model.SessionDetails;
import im.crisp.client.internal.outgoing.CompanyUpdateEvent;
import im.crisp.client.internal.outgoing.DataUpdateEvent;
import im.crisp.client.internal.outgoing.EmailUpdateEvent;
import im.crisp.client.internal.outgoing.MessageAckEvent;
import im.crisp.client.internal.outgoing.MessageEditEvent;
import im.crisp.client.internal.outgoing.MessageReadEvent;
import im.crisp.client.internal.outgoing.MessageReceiptEvent;
import im.crisp.client.internal.outgoing.MessageSendEvent;
import im.crisp.client.internal.outgoing.NicknameUpdateEvent;
import im.crisp.client.internal.outgoing.PersistentEvent;
import im.crisp.client.internal.outgoing.PhoneUpdateEvent;
import im.crisp.client.internal.outgoing.SessionEventsEvent;
import im.crisp.client.internal.outgoing.SyncEvent;
import im.crisp.client.internal.outgoing.TagsUpdateEvent;
import im.crisp.client.internal.outgoing.TextEvent;
import im.crisp.client.internal.outgoing.TextPreviewEvent;
import im.crisp.client.internal.outgoing.ToggleEvent;
import im.crisp.client.internal.outgoing.TypingEvent;
import im.crisp.client.internal.outgoing.UrlUpdateEvent;
import im.crisp.client.internal.store.ActivityTracker;
import im.crisp.client.internal.store.Session;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A singleton class that manages various SDK events, handling method calls on one side and
 * executing registered callback methods on the other side if applicable.
 */
public final class EventBus implements SocketClient.EventHandler {

  private static final String TAG = "CrispBus";
  /**
   * Interval of the expiry check, in milliseconds.
   */
  private static final int CHECK_INTERVAL_MS = 5000;
  /**
   * Age after which a message still being sent is reported as expired, in milliseconds.
   */
  private static final int IDLE_TIMEOUT_MS = 30000;
  private static EventBus instance;
  private final ArrayList<WeakRef<Listener>> listeners = new ArrayList<>();
  private final Session store = Session.getInstance();
  private final Timer timer = new Timer();
  private TimerTask checkTask;

  private void notifyConversationDeleted(ChatMessage conversation) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onConversationDeleted(conversation);
    }
  }

  private void notifyVerification(Contact.Field input) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onVerification(input);
    }
  }

  private void notifyMessageContent(PendingContent messageContent) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onMessageContent(messageContent);
    }
  }

  private void notifyErrorData(@NonNull ErrorData errorData) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onErrorData(errorData);
    }
  }

  private void notifyBucketUrlGenerated(BucketUrlGeneratedEvent bucketUrlGenerated) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onBucketUrlGenerated(bucketUrlGenerated);
    }
  }

  private void notifySearchEvent(@NonNull ArticleSearchedEvent searchedEvent) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onSearchEvent(searchedEvent);
    }
  }

  private void notifySuggestionEvent(@NonNull ArticleSuggestedEvent suggestedEvent) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onSuggestionEvent(suggestedEvent);
    }
  }

  private void notifyAnimationListed(@NonNull AnimationListedEvent smileyAnimationList) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onAnimationListed(smileyAnimationList);
    }
  }

  private void notifySessionEvent(@NonNull SessionJoinedEvent updatedSession) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onSessionEvent(updatedSession);
    }
  }

  private void notifySettingsEvent(@NonNull Settings settings) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onSettingsEvent(settings);
    }
  }

  private void notifySmiley(Smiley smiley) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onSmiley(smiley);
    }
  }

  private void notifyIdsRead(List<Long> ids) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onIdsRead(ids);
    }
  }

  private void notifyFlagChanged(boolean dummy) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onFlagChanged(dummy);
    }
  }

  private void notifyConversationUpdated(@NonNull ChatMessage conversation) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onConversationUpdated(conversation);
    }
  }

  private void notifyFailure(@NonNull Throwable throwable) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onFailure(throwable);
    }
  }

  private void attachToSocket() {
    SocketClient.obtain(new SocketClient.Callback() {
      @Override
      public void onAvailable(@NonNull SocketClient bus) {
        bus.addListener(EventBus.this);
      }

      @Override
      public void onUnavailable(@NonNull Throwable throwable) {
        // Reports the failure with a way to try attaching again
        EventBus.this.onError(new RetryException(() -> attachToSocket()));
      }
    });
  }

  private void notifyConversationCreated(@NonNull ChatMessage conversation) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onConversationCreated(conversation);
    }
  }

  private void stopExpiryTimer() {
    if (null != checkTask) {
      checkTask.cancel();
      checkTask = null;
    }
  }

  private void notifyConversationSaved(@NonNull ChatMessage conversation) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onConversationSaved(conversation);
    }
  }

  private void pruneListeners() {
    Iterator<WeakRef<Listener>> it = listeners.iterator();
    while (it.hasNext()) {
      WeakRef<Listener> reference = it.next();
      Listener listener = reference.get();
      if (null == listener) {
        it.remove();
      }
    }
  }

  private void notifyConversationMarked(@NonNull ChatMessage conversation) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onConversationMarked(conversation);
    }
  }

  private void notifyConversationExpired(@NonNull ChatMessage conversation) {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onConversationExpired(conversation);
    }
  }

  private void notifyReady() {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onReady();
    }
  }

  private void notifyConnected() {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onConnected();
    }
  }

  private void notifyDisconnected() {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onDisconnected();
    }
  }

  private void notifyReconnected() {
    pruneListeners();
    for (WeakReference<Listener> reference : listeners) {
      Listener listener = reference.get();
      listener.onReconnected();
    }
  }

  /**
   * @return The shared {@link EventBus} object.
   */
  @NonNull
  public static EventBus getInstance() {
    if (null == instance) {
      instance = new EventBus();
    }
    return instance;
  }

  private void startExpiryTimer() {
    if (null == checkTask) {
      checkTask =
        new TimerTask() {
          @Override
          public void run() {
            // The check runs on the main thread, where the listeners and the store are used
            new Handler(Looper.getMainLooper()).post(() -> {
              Date currentDate = new Date();
              List<ChatMessage> conversations =
                new ArrayList<>(store.getSendingMessages());
              for (ChatMessage currentConversation : conversations) {
                long diff = currentDate.getTime() - currentConversation.getUpdatedAt().getTime();
                if (diff > IDLE_TIMEOUT_MS) {
                  ChatMessage updatedConversation =
                    store.markSent(currentConversation, false);
                  if (null != updatedConversation) {
                    notifyConversationExpired(updatedConversation);
                  }
                }
              }
            });
          }
        };
      timer.schedule(checkTask, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS);
    }
  }

  @Override
  public void onConnected() {
    notifyConnected();
  }

  /**
   * Sets the given state on the current session and sends the session to the server.
   *
   * @param state The value of the session state to be sent.
   */
  public void sendAction(@NonNull SessionDetails.Status.State state) {
    SessionJoinedEvent updatedSession =
      Session.getInstance().getSession();
    if (null == updatedSession) {
      return;
    }
    SessionDetails action = updatedSession.getDetails();
    action.setState(state);
    SocketClient.obtain(new SocketClient.Callback() {
      @Override
      public void onAvailable(@NonNull SocketClient bus) {
        bus.send(SyncEvent.forSession(action));
      }

      @Override
      public void onUnavailable(@NonNull Throwable throwable) {
        // No-op
      }
    });
  }

  /**
   * Registers a listener that will receive all SDK events.
   *
   * @param listener A valid {@link Listener} object.
   */
  public void addListener(@NonNull EventBus.Listener listener) {
    WeakRef<Listener> reference = new WeakRef<>(listener);
    if (!listeners.contains(reference)) {
      listeners.add(reference);
      int size = listeners.size();
      if (1 == size) {
        attachToSocket();
      }
    }
  }

  @Override
  public void onEvent(@NonNull IncomingEvent executable) {
    dispatchEvent(executable, false);
  }

  /**
   * Processes the given SDK event payload to update data and trigger user callbacks.
   *
   * @param executable A valid {@link IncomingEvent} object.
   * @param silent     If set to {@code false}, the corresponding server message action is dispatched
   */
  public void dispatchEvent(@NonNull IncomingEvent executable, boolean silent) {
    Session store = Session.getInstance();
    switch (executable.getName()) {
      case "bucket:url:upload:generated": {
        BucketUrlGeneratedEvent bucketUrlGenerated = (BucketUrlGeneratedEvent) executable;
        notifyBucketUrlGenerated(bucketUrlGenerated);
        return;
      }

      case "message:updated": {
        MessageUpdatedEvent messageUpdated = (MessageUpdatedEvent) executable;
        long fingerprint = messageUpdated.getFingerprint();
        ChatMessage currentConversation = store.getMessage(fingerprint);
        if (null != currentConversation) {
          boolean isSending = store.isSending(fingerprint);
          if (isSending) {
            ChatMessage updatedConversation =
              store.markSent(currentConversation, true);
            if (null != updatedConversation) {
              if (!silent) {
                SocketClient.obtain(new SocketClient.Callback() {
                  @Override
                  public void onAvailable(@NonNull SocketClient bus) {
                    bus.send(new MessageAckEvent(updatedConversation));
                    bus.send(SyncEvent.forMessage(updatedConversation));
                  }

                  @Override
                  public void onUnavailable(@NonNull Throwable throwable) {
                    // No-op
                  }
                });
              }
              notifyConversationMarked(updatedConversation);
            }
            boolean isEmpty = this.store.getSendingMessages().isEmpty();
            if (isEmpty) {
              break;
            }
            return;
          }
          MessageContent content = messageUpdated.getContent();
          Class<? extends MessageContent> clazz = content.getClass();
          ChatMessage.Type targetType =
            ChatMessage.Type.CLASS_TO_TYPE.get(clazz);
          if (targetType == currentConversation.getType()) {
            currentConversation.setContent(content);
            boolean isSaved = store.updateMessage(currentConversation, false, false);
            if (isSaved) {
              if (!silent) {
                SocketClient.obtain(new SocketClient.Callback() {
                  @Override
                  public void onAvailable(@NonNull SocketClient bus) {
                    bus.send(new MessageAckEvent(currentConversation));
                    bus.send(SyncEvent.forMessage(currentConversation));
                  }

                  @Override
                  public void onUnavailable(@NonNull Throwable throwable) {
                    // No-op
                  }
                });
              }
              notifyConversationCreated(currentConversation);
            }
          }
        }
        return;
      }

      case "message:sent": {
        MessageSentEvent messageSent = (MessageSentEvent) executable;
        ChatMessage conversation = messageSent.getMessage();
        if (silent) {
          boolean isStored = store.addMessage(conversation);
          if (isStored) {
            conversation = store.getMessage(conversation.getFingerprint());
            notifyConversationSaved(conversation);
          }
        }
        ChatMessage updatedConversation =
          store.markSent(conversation, true);
        if (null != updatedConversation) {
          notifyConversationMarked(updatedConversation);
          if (!silent) {
            SocketClient.obtain(new SocketClient.Callback() {
              @Override
              public void onAvailable(@NonNull SocketClient bus) {
                bus.send(SyncEvent.forMessage(updatedConversation));
              }

              @Override
              public void onUnavailable(@NonNull Throwable throwable) {
                // No-op
              }
            });
          }
        }
        boolean isEmpty = this.store.getSendingMessages().isEmpty();
        if (isEmpty) {
          break;
        }
        return;
      }

      case "message:received": {
        MessageReceivedEvent messageReceived = (MessageReceivedEvent) executable;
        ChatMessage receivedConversation = messageReceived.getMessage();
        boolean isLocal = MessageHelper.isLocal(receivedConversation);
        if (!isLocal && !silent) {
          SocketClient.obtain(new SocketClient.Callback() {
            @Override
            public void onAvailable(@NonNull SocketClient bus) {
              bus.send(new MessageReceiptEvent(receivedConversation));
            }

            @Override
            public void onUnavailable(@NonNull Throwable throwable) {
              // No-op
            }
          });
        }
        boolean isStored = store.addMessage(receivedConversation);
        if (isStored) {
          notifyConversationUpdated(receivedConversation);
          if (!isLocal && !silent) {
            SocketClient.obtain(new SocketClient.Callback() {
              @Override
              public void onAvailable(@NonNull SocketClient bus) {
                bus.send(new MessageAckEvent(receivedConversation));
              }

              @Override
              public void onUnavailable(@NonNull Throwable throwable) {
                // No-op
              }
            });
          }
          if (!silent) {
            SocketClient.obtain(new SocketClient.Callback() {
              @Override
              public void onAvailable(@NonNull SocketClient bus) {
                bus.send(SyncEvent.forMessage(receivedConversation));
              }

              @Override
              public void onUnavailable(@NonNull Throwable throwable) {
                // No-op
              }
            });
          }
        }
        return;
      }

      case "message:compose:received": {
        ComposeReceivedEvent composeReceived = (ComposeReceivedEvent) executable;
        ComposeReceivedEvent.Type type = composeReceived.getType();
        switch (type) {
          case STOP: {
            ChatMessage existingConversation =
              this.store.getMessage(-10003L);
            if (null != existingConversation) {
              boolean isDeleted = this.store.removeMessage(-10003L);
              if (isDeleted) {
                notifyConversationDeleted(existingConversation);
              }
            }
            return;
          }

          case START: {
            boolean isMatching = this.store.hasMessage(-10003L);
            if (isMatching) {
              return;
            }
            ChatMessage userConversation =
              ChatMessage.createComposing();
            boolean isCreated = this.store.addMessage(userConversation);
            if (isCreated) {
              notifyConversationUpdated(userConversation);
            }
            return;
          }

          default:
            return;
        }
      }

      case "session:joined": {
        Crisp.onSessionJoined();
        if (!store.getMessages().isEmpty() && store.hasMessage(-10001L)) {
          ChatMessage infoConversation =
            ChatMessage.createIntro(MessageHelper.INTRO);
          if (null != infoConversation) {
            boolean isSaved = store.updateMessage(infoConversation, false, false);
            if (isSaved) {
              notifyConversationCreated(infoConversation);
            }
          }
        } else {
          ChatMessage infoConversation =
            ChatMessage.createIntro(MessageHelper.INTRO);
          if (null != infoConversation) {
            boolean isStored = store.addMessage(infoConversation);
            if (isStored) {
              notifyConversationUpdated(infoConversation);
            }
          }
        }

        SessionJoinedEvent sessionEvent = (SessionJoinedEvent) executable;
        List<ChatMessage> messages = sessionEvent.getMessages();

        ArrayList<Long> fingerprints = new ArrayList<>(messages.size());
        for (ChatMessage message : messages) {
          // Replays each message of the session as a single message event, silently
          IncomingEvent decapsulatedEvent = store.hasMessage(message.getFingerprint())
            ? MessageUpdatedEvent.from(message)
            : (
            message.isFromUser()
              ? MessageSentEvent.from(message)
              : MessageReceivedEvent.from(message)
          );
          dispatchEvent(decapsulatedEvent, true);
          if (message.isRead()) {
            fingerprints.add(message.getFingerprint());
          }
        }
        boolean isMarked = store.markRead(fingerprints);
        if (isMarked) {
          notifyIdsRead(fingerprints);
        }

        for (ChatMessage message : sessionEvent.getPendingMessages()) {
          IncomingEvent coreExecutable = (store.hasMessage(message.getFingerprint())
            ? MessageUpdatedEvent.from(message)
            : MessageReceivedEvent.from(message));
          onEvent(coreExecutable);
        }

        boolean isStarted = store.isConversationStarted();
        if (isStarted) {
          Date currentDate = new Date();
          ChatMessage noticeConversation =
            ChatMessage.createNotice(currentDate);

          if (null != noticeConversation) {
            boolean hasNotice = store.hasMessage(-10002L);
            boolean isStored = (hasNotice
              ? store.updateMessage(noticeConversation, false, false)
              : store.addMessage(noticeConversation)
            );

            if (isStored) {
              if (hasNotice) {
                notifyConversationCreated(noticeConversation);
              } else {
                notifyConversationUpdated(noticeConversation);
              }
            }
          } else {
            ChatMessage existingConversation =
              store.getMessage(-10002L);
            if (null != existingConversation) {
              boolean isDeleted = store.removeMessage(-10002L);
              if (isDeleted) {
                notifyConversationDeleted(existingConversation);
              }
            }
          }
        }
        notifySessionEvent(sessionEvent);
        return;
      }

      case "helpdesk:article:suggested": {
        ArticleSuggestedEvent suggestedEvent = (ArticleSuggestedEvent) executable;
        notifySuggestionEvent(suggestedEvent);
        return;
      }

      case "website:users:available": {
        SessionJoinedEvent currentSession = store.getSession();
        if (null != currentSession) {
          UsersAvailableEvent websiteUsersAvailable = (UsersAvailableEvent) executable;
          currentSession.setUsersAvailable(websiteUsersAvailable.getUsersAvailable());

          Date publishedDate = new Date();
          currentSession.setUsersAvailableAt(publishedDate);

          boolean isStored = store.saveSession(currentSession);
          if (isStored) {
            notifySessionEvent(currentSession);
          }
        }
        return;
      }

      case "helpdesk:article:searched": {
        ArticleSearchedEvent searchedEvent = (ArticleSearchedEvent) executable;
        notifySearchEvent(searchedEvent);
        return;
      }

      case "message:acknowledge:read:send": {
        ReadAcknowledgeEvent acknowledgement = (ReadAcknowledgeEvent) executable;
        List<Long> acknowledgedIds = acknowledgement.getIds();
        boolean isMarked = store.markRead(acknowledgedIds);
        if (isMarked) {
          notifyIdsRead(acknowledgedIds);
          List sendableMessages = store.findMessages(acknowledgedIds);
          if (!sendableMessages.isEmpty()) {
            SocketClient.obtain(new SocketClient.Callback() {
              @Override
              public void onAvailable(@NonNull SocketClient bus) {
                bus.send(SyncEvent.forMessages(sendableMessages));
              }

              @Override
              public void onUnavailable(@NonNull Throwable throwable) {
                // No-op
              }
            });
          }
        }
        return;
      }

      case "settings": {
        Settings settings = (Settings) executable;
        notifySettingsEvent(settings);
        return;
      }

      case "media:animation:listed": {
        AnimationListedEvent smileyAnimationList = (AnimationListedEvent) executable;
        notifyAnimationListed(smileyAnimationList);
        return;
      }

      default:
        return;
    }
    // Reached only when no message is left waiting for its acknowledgement
    stopExpiryTimer();
  }

  /**
   * Sends a text event to the server.
   *
   * @param content The string to be sent.
   */
  public void sendTextEvent(@NonNull String content) {
    ActivityTracker.getInstance().touch();
    OutgoingEvent textSendEvent = new TextEvent(content);
    SocketClient.obtain(new SocketClient.Callback() {
      @Override
      public void onAvailable(@NonNull SocketClient bus) {
        bus.send(textSendEvent);
      }

      @Override
      public void onUnavailable(@NonNull Throwable throwable) {
        // No-op
      }
    });
  }

  /**
   * Sends a toggle event to the server.
   *
   * @param type     The related event type.
   * @param isActive Whether the toggling is on or not.
   */
  public void sendToggleEvent(@Nullable String type, boolean isActive) {
    SocketClient.obtain(new SocketClient.Callback() {
      @Override
      public void onAvailable(@NonNull SocketClient bus) {
        bus.send(
          new ToggleEvent(
            type,
            (isActive
              ? ToggleEvent.Type.START
              : ToggleEvent.Type.STOP
            )
          )
        );
      }

      @Override
      public void onUnavailable(@NonNull Throwable throwable) {
        // No-op
      }
    });
  }

  @Override
  public void onError(@NonNull Throwable throwable) {
    if (throwable instanceof ApiException && "email:invalid_format".equals(throwable.getMessage())) {
      Session store = Session.getInstance();
      SessionJoinedEvent currentSession = store.getSession();
      if (null != currentSession) {
        currentSession.clearEmail();
        boolean updated = store.saveSession(currentSession);
        if (updated) {
          notifySessionEvent(currentSession);
          SocketClient.obtain(new SocketClient.Callback() {
            @Override
            public void onAvailable(@NonNull SocketClient bus) {
              bus.send(SyncEvent.forSession(currentSession.getDetails()));
            }

            @Override
            public void onUnavailable(@NonNull Throwable throwable) {
              // No-op
            }
          });
        }
      }
    } else {
      notifyFailure(throwable);
    }
  }

  /**
   * Updates a given message by replacing its content with the given one.
   * The message must exist in the local session store.
   *
   * @param fingerprint The fingerprint of the message to be edited.
   * @param content     The message content to the new message version to be saved.
   * @return {@code true} if the message is updated, {@code false} otherwise.
   */
  public boolean updateMessage(long fingerprint, MessageContent content) {
    return updateMessageWithFlag(fingerprint, content, true);
  }

  /**
   * Updates a given message by replacing its content with the given one.
   * The message must exist in the local session store.
   *
   * @param fingerprint The fingerprint of the message to be edited.
   * @param content     The message content to the new message version to be saved.
   * @param augment     Whether the message is marked as pending and the edit is sent to the server.
   * @return {@code true} if the message is updated, {@code false} otherwise.
   */
  public boolean updateMessageWithFlag(
    long fingerprint,
    MessageContent content,
    boolean augment
  ) {
    Session store = Session.getInstance();
    ChatMessage conversation = store.getMessage(fingerprint);
    if (null != conversation
      && conversation.getContent().getClass().equals(content.getClass())
    ) {
      conversation.setContent(content);

      if (augment) {
        conversation.setPending(true);
        conversation.setUpdatedAt(new Date());
      }

      boolean updated = store.updateMessage(conversation, false, augment);
      if (updated) {
        if (augment) {
          startExpiryTimer();
          SocketClient.obtain(new SocketClient.Callback() {
            @Override
            public void onAvailable(@NonNull SocketClient bus) {
              bus.send(new MessageEditEvent(fingerprint, content));
            }

            @Override
            public void onUnavailable(@NonNull Throwable throwable) {
              // No-op
            }
          });
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Sends an update request to the server to update the associated session company object.
   *
   * @param company A valid {@link Company} object.
   * @return Whether company data can be accepted.
   */
  public boolean updateCompany(@NonNull Company company) {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();

    if (null == currentSession) {
      return false;
    }

    currentSession.setCompany(company);
    boolean updated = store.saveSession(currentSession);
    if (updated) {
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.send(new CompanyUpdateEvent(company));
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // No-op
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Records the given event in the session store and sends it to the server.
   *
   * @param event A valid {@link PersistentEvent} object.
   * @return {@code true} if the event is recorded, {@code false} otherwise.
   */
  public boolean sendEvent(@NonNull PersistentEvent event) {
    Session store = Session.getInstance();
    boolean updated = store.recordEvent(event);
    if (updated) {
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.send(event);
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // No-op
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Sets the given session data to the given value for the given key.
   *
   * @param key   A valid data key.
   * @param value The corresponding integer value.
   * @return Whether session data can be updated.
   */
  public boolean setIntegerData(@NonNull String key, int value) {
    HashMap<String, Integer> integers = new HashMap<>(1);
    integers.put(key, value);
    return updateSessionData(null, integers, null);
  }

  /**
   * Sets the given session data to the given value for the given key.
   *
   * @param key   A valid data key.
   * @param value The corresponding string value.
   * @return Whether session data can be updated.
   */
  public boolean setStringData(@NonNull String key, String value) {
    HashMap<String, String> strings = new HashMap<>(1);
    strings.put(key, value);
    return updateSessionData(null, null, strings);
  }

  /**
   * Sends an update request to the server to update the associated session URL.
   *
   * @param url A valid {@code java.net.URL}.
   * @return Whether the URL can be accepted.
   */
  public boolean updateUrl(@NonNull URL url) {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();

    if (null == currentSession) {
      return false;
    }

    currentSession.setUrl(url);
    boolean updated = store.saveSession(currentSession);
    if (updated) {
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.send(new UrlUpdateEvent(url));
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // no-op
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Sends an update request to the server to update session data with the given values.
   *
   * @param booleans A map of data keys to corresponding boolean values to be set.
   * @param integers A map of data keys to corresponding integer values to be set.
   * @param strings  A map of data keys to corresponding string values to be set.
   * @return Whether session data can be updated.
   */
  public boolean updateSessionData(
    @Nullable HashMap<String, Boolean> booleans,
    @Nullable HashMap<String, Integer> integers,
    @Nullable HashMap<String, String> strings
  ) {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();

    if (null == currentSession) {
      return false;
    }

    JsonObject delta =
      currentSession.updateData(booleans, integers, strings);
    boolean updated = store.saveSession(currentSession);
    if (updated) {
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.send(new DataUpdateEvent(delta));
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // No-op
        }
      });
      return true;
    }
    return false;
  }

  @Override
  public void onDisconnected() {
    notifyDisconnected();
  }

  public void onVerification(Contact.Field input) {
    notifyVerification(input);
  }

  public void onErrorEvent(@NonNull ErrorData errorData) {
    notifyErrorData(errorData);
  }

  /**
   * Unregisters a listener, disabling the SDK to call callbacks on further events.
   *
   * @param listener The listener reference.
   */
  public void removeListener(@NonNull EventBus.Listener listener) {
    WeakRef<Listener> reference = new WeakRef<>(listener);
    listeners.remove(reference);

    boolean isEmpty = listeners.isEmpty();
    if (isEmpty) {
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.removeListener(EventBus.this);
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // No-op
        }
      });
    }
  }

  public void onVersionEvent(Smiley smiley) {
    notifySmiley(smiley);
  }

  /**
   * Sends an update request to the server to update the associated session events.
   *
   * @param events A list of valid {@link SessionEvent} objects.
   */
  public void sendSessionEvents(List<SessionEvent> events) {
    SocketClient.obtain(new SocketClient.Callback() {
      @Override
      public void onAvailable(@NonNull SocketClient bus) {
        bus.send(new SessionEventsEvent(events));
      }

      @Override
      public void onUnavailable(@NonNull Throwable throwable) {
        // No-op
      }
    });
  }

  public void onFlagChanged(boolean dummy) {
    notifyFlagChanged(dummy);
  }

  /**
   * Notifies listeners of the given content, then sends it as a new message.
   *
   * @param content The message content to be notified.
   * @return {@code true} if the message is processed, {@code false} otherwise.
   */
  public boolean sendNotification(PendingContent content) {
    notifyMessageContent(content);
    ChatMessage conversation = ChatMessage.fromContent(content);
    return sendMessageWithInfo(conversation);
  }

  /**
   * Sends an update request to the server to update the associated session nickname.
   *
   * @param nickname The nickname to be used.
   * @return Whether the string can be accepted.
   */
  public boolean updateNickname(@NonNull String nickname) {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();
    ChatMessage noticeConversation =
      store.getMessage(-10002L);

    if (null == currentSession) {
      return false;
    }

    currentSession.setNickname(nickname);
    boolean updated = store.saveSession(currentSession);
    if (updated && (
      null == noticeConversation || store.removeMessage(-10002L)
    )) {
      notifySessionEvent(currentSession);
      if (null != noticeConversation) {
        notifyConversationDeleted(noticeConversation);
      }
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.send(new NicknameUpdateEvent(nickname));
          bus.send(SyncEvent.forSession(currentSession.getDetails()));
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // No-op
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Sets the given session data to the given value for the given key.
   *
   * @param key   A valid data key.
   * @param value The corresponding boolean value.
   * @return Whether session data can be updated.
   */
  public boolean setBooleanData(@NonNull String key, boolean value) {
    HashMap<String, Boolean> booleans = new HashMap<>(1);
    booleans.put(key, value);
    return updateSessionData(booleans, null, null);
  }

  /**
   * Sends an update request to the server to update the associated session email address.
   *
   * @param email The e-mail address of the current end user.
   * @return Whether the e-mail address can be accepted.
   */
  public boolean updateEmail(@NonNull String email) {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();

    if (null == currentSession) {
      return false;
    }

    currentSession.setEmail(email);
    boolean updated = store.saveSession(currentSession);
    if (updated) {
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.send(new EmailUpdateEvent(email));
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // No-op
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Sends an update request to the server to update the associated session tags.
   *
   * @param tags The tag list to be attached to the current session.
   * @return Whether tags can be accepted.
   */
  public boolean updateTags(@NonNull List<String> tags) {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();

    if (null == currentSession) {
      return false;
    }

    currentSession.setTags(tags);
    boolean updated = store.saveSession(currentSession);
    if (updated) {
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.send(new TagsUpdateEvent(tags));
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // No-op
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Sends an update request to the server to update the associated session phone number.
   *
   * @param phone The phone number of the current end user.
   * @return Whether the phone number can be accepted.
   */
  public boolean updatePhone(@NonNull String phone) {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();
    ChatMessage noticeConversation =
      store.getMessage(-10002L);

    if (null == currentSession) {
      return false;
    }

    currentSession.setPhone(phone);
    boolean updated = store.saveSession(currentSession);
    if (updated && (
      null == noticeConversation || store.removeMessage(-10002L)
    )) {
      notifySessionEvent(currentSession);
      if (null != noticeConversation) {
        notifyConversationDeleted(noticeConversation);
      }
      SocketClient.obtain(new SocketClient.Callback() {
        @Override
        public void onAvailable(@NonNull SocketClient bus) {
          bus.send(new PhoneUpdateEvent(phone));
          bus.send(SyncEvent.forSession(currentSession.getDetails()));
        }

        @Override
        public void onUnavailable(@NonNull Throwable throwable) {
          // No-op
        }
      });
      return true;
    }
    return false;
  }

  /**
   * Sends the text currently being written to the server.
   *
   * @param message The message text the user is currently writing.
   */
  public void sendComposingEvent(@NonNull String message) {
    OutgoingEvent composeEvent = new TypingEvent(message);
    SocketClient.obtain(new SocketClient.Callback() {
      @Override
      public void onAvailable(@NonNull SocketClient bus) {
        bus.send(composeEvent);

        int count = message.length();
        if (count > 1) {
          bus.send(new TextPreviewEvent(message));
        }
      }

      @Override
      public void onUnavailable(@NonNull Throwable throwable) {
        // No-op
      }
    });
  }

  public void onReady() {
    notifyReady();
  }

  /**
   * Marks the given message as read and, unless it is local, tells the server.
   *
   * @param conversation A valid {@link ChatMessage} object.
   * @return {@code true} if the message is or gets marked as read, {@code false} otherwise.
   */
  public boolean sendMessageReceived(@NonNull ChatMessage conversation) {
    boolean isRead = conversation.isRead();
    if (isRead) {
      return true;
    }
    long fingerprint = conversation.getFingerprint();
    Session store = Session.getInstance();
    boolean isMarked = store.markRead(Collections.singletonList(fingerprint));
    if (isMarked) {
      boolean isLocal = MessageHelper.isLocal(conversation);
      if (!isLocal) {
        SocketClient.obtain(new SocketClient.Callback() {
          @Override
          public void onAvailable(@NonNull SocketClient bus) {
            bus.send(new MessageReadEvent(conversation));
            bus.send(SyncEvent.forMessage(conversation));
          }

          @Override
          public void onUnavailable(@NonNull Throwable throwable) {
            // No-op
          }
        });
      }
      return true;
    }
    return false;
  }

  /**
   * Stores the given message as pending and sends it to the server.
   *
   * @param conversation A valid {@link ChatMessage} object.
   * @return {@code true} if the message is stored, {@code false} otherwise.
   */
  public boolean sendMessageSent(@NonNull ChatMessage conversation) {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();
    conversation.setPending(true);

    conversation.setUpdatedAt(new Date());

    if (null != currentSession) {
      boolean isStored = store.insertMessage(conversation, false);
      if (isStored) {
        startExpiryTimer();
        SocketClient.obtain(new SocketClient.Callback() {
          @Override
          public void onAvailable(@NonNull SocketClient bus) {
            bus.send(
              MessageSendEvent.create(conversation,
                currentSession.getSessionId())
            );
            notifyConversationSaved(conversation);
          }

          @Override
          public void onUnavailable(@NonNull Throwable throwable) {
            // No-op
          }
        });
        return true;
      }
    }

    return false;
  }

  /**
   * Stores the given message and sends it to the server. When the conversation had not started
   * yet, the session is also sent and the notice message is added.
   *
   * @param conversation A valid {@link ChatMessage} object.
   * @return {@code true} if the message is stored, {@code false} otherwise.
   */
  public boolean sendMessageWithInfo(@NonNull ChatMessage conversation) {
    Session store = Session.getInstance();
    final boolean notify = !store.isConversationStarted();

    SessionJoinedEvent currentSession = store.getSession();
    if (null != currentSession) {
      boolean isStored = store.addMessage(conversation);
      if (isStored) {
        final ChatMessage finalConversation = store.getMessage(conversation.getFingerprint());
        startExpiryTimer();
        SocketClient.obtain(new SocketClient.Callback() {
          @Override
          public void onAvailable(@NonNull SocketClient bus) {
            bus.send(
              MessageSendEvent.create(finalConversation,
                currentSession.getSessionId())
            );
            notifyConversationSaved(finalConversation);
            if (notify && currentSession.needsContact()) {
              notifySessionEvent(currentSession);
              bus.send(SyncEvent.forSession(currentSession.getDetails()));

              Date currentDate = new Date();
              ChatMessage noticeConversation =
                ChatMessage.createNotice(currentDate);
              if (null != noticeConversation) {
                boolean isAdded = store.addMessage(noticeConversation);
                if (isAdded) {
                  notifyConversationUpdated(noticeConversation);
                }
              }
            }
          }

          @Override
          public void onUnavailable(@NonNull Throwable throwable) {
            // No-op
          }
        });
        return true;
      }
    }

    return false;
  }

  /**
   * Notifies listeners of the given message.
   *
   * @param conversation A valid {@link ChatMessage} object.
   * @return Always {@code true}.
   */
  public boolean sendConversation(@NonNull ChatMessage conversation) {
    notifyConversationCreated(conversation);
    return true;
  }

  /**
   * Adds the notice message when it is missing; otherwise asks listeners for the first contact
   * field required by the settings, e-mail first.
   */
  public void sendPendingEvents() {
    Session store = Session.getInstance();
    SessionJoinedEvent currentSession = store.getSession();

    if (null == currentSession) {
      return;
    }

    boolean hasNotice = store.hasMessage(-10002L);
    if (!hasNotice) {
      Date noticeDate = new Date();

      final ChatMessage noticeConversation =
        ChatMessage.buildNotice(noticeDate, true);
      if (null != noticeConversation) {
        boolean isStored = store.addMessage(noticeConversation);
        if (isStored) {
          notifyConversationUpdated(noticeConversation);
          SocketClient.obtain(new SocketClient.Callback() {
            @Override
            public void onAvailable(@NonNull SocketClient bus) {
              bus.send(SyncEvent.forSession(currentSession.getDetails()));
            }

            @Override
            public void onUnavailable(@NonNull Throwable throwable) {
              // No-op
            }
          });
        }
      }
    } else {
      Settings settings = store.getSettings();
      if (null != settings) {
        EnumSet<Contact.Field> operations = settings.contactForm.getFields();
        Contact.Field operation = Contact.Field.EMAIL;
        if (!operations.contains(operation)) {
          operation = Contact.Field.PHONE;
          if (!operations.contains(operation)) {
            return;
          }
        }
        notifyVerification(operation);
      }
    }
  }

  public void onReconnected() {
    notifyReconnected();
  }

  /**
   * A listener is notified of the SDK events dispatched by the bus.
   * All listeners are held using weak references, so the users need to keep a strong reference to
   * all of them.
   */
  public interface Listener {

    void onConnected();

    void onDisconnected();

    void onConversationCreated(@NonNull ChatMessage conversation);

    void onConversationUpdated(@NonNull ChatMessage conversation);

    void onConversationMarked(@NonNull ChatMessage conversation);

    void onReconnected();

    void onReady();

    void onIdsRead(@NonNull List<Long> ids);

    void onVerification(Contact.Field verification);

    void onFlagChanged(boolean dummy);

    void onSessionEvent(@NonNull SessionJoinedEvent updatedSession);

    void onConversationSaved(@NonNull ChatMessage received);

    void onConversationDeleted(@NonNull ChatMessage conversation);

    void onSearchEvent(@NonNull ArticleSearchedEvent searchedEvent);

    /**
     * Emitted by the expiry check for a message still being sent after the idle timeout.
     *
     * @param expiredConversation A valid {@link ChatMessage} object.
     */
    void onConversationExpired(@NonNull ChatMessage expiredConversation);

    void onSuggestionEvent(@NonNull ArticleSuggestedEvent accessibleArticles);

    void onAnimationListed(@NonNull AnimationListedEvent smiley);

    void onFailure(@NonNull Throwable throwable);

    void onBucketUrlGenerated(@NonNull BucketUrlGeneratedEvent bucketUrl);

    void onErrorData(@NonNull ErrorData error);

    void onMessageContent(PendingContent content);

    void onSmiley(Smiley smiley);

    void onSettingsEvent(@NonNull Settings settings);
  }
}
